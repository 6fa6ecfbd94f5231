-- The bundled read-only database (R.raw.myciti_read), built at build time with sqlite3.
-- A small made-up network: four routes over ten stops, with weekday, Saturday and Sunday times.
PRAGMA user_version = 1;

CREATE TABLE stop (_id INTEGER PRIMARY KEY, stop_id INTEGER UNIQUE, name TEXT, description TEXT,
    short_description TEXT, refers_to INTEGER, is_station INTEGER NOT NULL, fare_stop_id TEXT,
    gtfs_stop_id TEXT UNIQUE, gtfs_stop_name TEXT NOT NULL, gtfs_lat REAL NOT NULL,
    gtfs_lng REAL NOT NULL, cos_lat REAL, sin_lat REAL, cos_lng REAL, sin_lng REAL);

CREATE TABLE route (_id INTEGER PRIMARY KEY, route_id TEXT UNIQUE NOT NULL,
    route_short_name TEXT NOT NULL, route_long_name TEXT, route_combined_name TEXT NOT NULL,
    route_colour TEXT NOT NULL, timetable_doc TEXT, direction_0 TEXT, direction_1 TEXT);

CREATE TABLE timetable (_id INTEGER PRIMARY KEY, route_id TEXT NOT NULL, stop_id INTEGER NOT NULL,
    stop_name TEXT NOT NULL, direction_id INTEGER NOT NULL, pass INTEGER NOT NULL,
    time TEXT NOT NULL, day_of_week INTEGER);

CREATE TABLE map_shape (_id INTEGER PRIMARY KEY, route_id TEXT NOT NULL, sequence INTEGER NOT NULL,
    route_colour TEXT NOT NULL, lat REAL NOT NULL, lng REAL NOT NULL);

INSERT INTO stop (stop_id, name, description, short_description, is_station, fare_stop_id,
    gtfs_stop_id, gtfs_stop_name, gtfs_lat, gtfs_lng) VALUES
    (101, 'Civic Centre', 'Civic Centre station', 'Civic', 1, '101', 'za:89001:101:0:1', 'Civic Centre', -33.9190, 18.4260),
    (102, 'Adderley', 'Adderley Street', 'Adderley', 0, '102', 'za:89001:102:0:1', 'Adderley', -33.9230, 18.4220),
    (103, 'Gardens', 'Gardens', 'Gardens', 0, '103', 'za:89001:103:0:1', 'Gardens', -33.9330, 18.4150),
    (104, 'Kloof Street', 'Upper Kloof Street', 'Kloof', 0, '104', 'za:89001:104:0:1', 'Kloof Street', -33.9370, 18.4080),
    (105, 'Waterfront', 'Waterfront station', 'Waterfront', 1, '105', 'za:89001:105:0:1', 'Waterfront', -33.9050, 18.4190),
    (106, 'Granger Bay', 'Granger Bay', 'Granger', 0, '106', 'za:89001:106:0:1', 'Granger Bay', -33.9010, 18.4100),
    (107, 'Woodstock', 'Woodstock', 'Woodstock', 0, '107', 'za:89001:107:0:1', 'Woodstock', -33.9270, 18.4480),
    (108, 'Salt River', 'Salt River', 'Salt River', 0, '108', 'za:89001:108:0:1', 'Salt River', -33.9300, 18.4650),
    (109, 'Airport', 'Airport station', 'Airport', 1, '201', 'za:89001:201:0:1', 'Airport', -33.9690, 18.5970),
    (110, 'Sea Point', 'Sea Point Pavilion', 'Sea Point', 0, '110', 'za:89001:110:0:1', 'Sea Point', -33.9160, 18.3890);

UPDATE stop SET cos_lat = cos(radians(gtfs_lat)), sin_lat = sin(radians(gtfs_lat)),
    cos_lng = cos(radians(gtfs_lng)), sin_lng = sin(radians(gtfs_lng));

INSERT INTO route (route_id, route_short_name, route_long_name, route_combined_name, route_colour,
    timetable_doc, direction_0, direction_1) VALUES
    ('R-T01-G-019-1', 'T01', 'Civic Centre - Granger Bay', 'T01 Civic Centre - Granger Bay', 'E6222A',
        'http://127.0.0.1/timetables/T01.pdf', 'Granger Bay via Waterfront', 'Civic Centre via Adderley'),
    ('R-T02-G-019-1', 'T02', 'Civic Centre - Sea Point', 'T02 Civic Centre - Sea Point', '1B75BB',
        'http://127.0.0.1/timetables/T02.pdf', 'Sea Point via Waterfront', 'Civic Centre via Waterfront'),
    ('R-103-G-019-1', '103', 'Civic Centre - Kloof Street', '103 Civic Centre - Kloof Street', '2E9E44',
        'http://127.0.0.1/timetables/103.pdf', 'Kloof Street via Gardens', 'Civic Centre via Gardens'),
    ('R-A04-G-019-1', 'A04', 'Civic Centre - Airport', 'A04 Civic Centre - Airport', 'F39C12',
        'http://127.0.0.1/timetables/A04.pdf', 'Airport via Salt River', 'Civic Centre via Woodstock');

-- The stops of each route in direction 0 with minutes from the first stop; direction 1 runs back.
CREATE TEMP TABLE pattern (route_id TEXT, seq INTEGER, stop_id INTEGER, offset INTEGER);
INSERT INTO pattern VALUES
    ('R-T01-G-019-1', 1, 101, 0), ('R-T01-G-019-1', 2, 102, 4), ('R-T01-G-019-1', 3, 105, 12), ('R-T01-G-019-1', 4, 106, 18),
    ('R-T02-G-019-1', 1, 101, 0), ('R-T02-G-019-1', 2, 105, 9), ('R-T02-G-019-1', 3, 110, 21),
    ('R-103-G-019-1', 1, 101, 0), ('R-103-G-019-1', 2, 102, 3), ('R-103-G-019-1', 3, 103, 10), ('R-103-G-019-1', 4, 104, 15),
    ('R-A04-G-019-1', 1, 101, 0), ('R-A04-G-019-1', 2, 107, 8), ('R-A04-G-019-1', 3, 108, 13), ('R-A04-G-019-1', 4, 109, 35);

-- First departures: weekdays every 30 minutes from 05:30 to 21:30, weekends hourly from 07:00
-- to 20:00.
CREATE TEMP TABLE departure (day_of_week INTEGER, minute INTEGER);
WITH RECURSIVE t(m) AS (SELECT 330 UNION ALL SELECT m + 30 FROM t WHERE m < 1290)
    INSERT INTO departure SELECT 0, m FROM t;
WITH RECURSIVE t(m) AS (SELECT 420 UNION ALL SELECT m + 60 FROM t WHERE m < 1200)
    INSERT INTO departure SELECT 5, m FROM t UNION ALL SELECT 6, m + 15 FROM t;

CREATE TEMP TABLE route_length AS SELECT route_id, MAX(seq) AS stops, MAX(offset) AS total
    FROM pattern GROUP BY route_id;

INSERT INTO timetable (route_id, stop_id, stop_name, direction_id, pass, time, day_of_week)
SELECT p.route_id, p.stop_id, s.gtfs_stop_name, d.direction_id, 0,
    printf('%02d:%02d', (m.minute + d.offset) / 60, (m.minute + d.offset) % 60), m.day_of_week
FROM departure m
JOIN (SELECT route_id, stop_id, 0 AS direction_id, seq AS ord, offset FROM pattern
      UNION ALL
      SELECT p.route_id, p.stop_id, 1, l.stops + 1 - p.seq, l.total - p.offset
      FROM pattern p JOIN route_length l ON l.route_id = p.route_id) d
JOIN pattern p ON p.route_id = d.route_id AND p.stop_id = d.stop_id
JOIN stop s ON s.stop_id = p.stop_id
ORDER BY m.day_of_week, p.route_id, d.direction_id, m.minute, d.ord;

INSERT INTO map_shape (route_id, sequence, route_colour, lat, lng)
SELECT p.route_id, p.seq, r.route_colour, s.gtfs_lat, s.gtfs_lng
FROM pattern p JOIN route r ON r.route_id = p.route_id JOIN stop s ON s.stop_id = p.stop_id
ORDER BY p.route_id, p.seq;

CREATE INDEX idx_timetable_route_id ON timetable (route_id);
CREATE INDEX idx_timetable_stop_id ON timetable (stop_id);
CREATE INDEX idx_timetable_stop_name ON timetable (stop_name);
CREATE INDEX idx_stop_stop_id ON stop (stop_id);
CREATE INDEX idx_stop_gtfs_stop_name ON stop (gtfs_stop_name);
CREATE INDEX idx_route_route_id ON route (route_id);
CREATE INDEX idx_map_shape_route_sequence ON map_shape (route_id, sequence);
