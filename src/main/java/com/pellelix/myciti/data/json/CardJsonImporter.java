/*
 * Reads bundled JSON raw resources and writes their contents through the content resolver. One
 * resource holds cards, each with nested trips and transactions; the other holds stop codes.
 * loadCards parses the whole tree with a shared ObjectMapper, inserts each card row, then
 * bulk-inserts that card's trips and transactions, all tagged with the card's NFC tag.
 * loadStopCodes first reads the user stop ids already stored, then bulk-inserts the JSON stop
 * codes, carrying those ids over by stop code. Both entry points time themselves and log a missing
 * resource or unreadable JSON rather than throw it.
 */
package com.pellelix.myciti.data.json;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;

import com.pellelix.myciti.MyCitiApplication;
import com.pellelix.myciti.R;
import com.pellelix.myciti.database.provider.card.CardValuesBuilder;
import com.pellelix.myciti.database.provider.trip.CostType;
import com.pellelix.myciti.database.provider.stopcode.StopCodeCursor;
import com.pellelix.myciti.database.provider.stopcode.StopCodeQuery;
import com.pellelix.myciti.database.provider.stopcode.StopCodeUpdate;
import com.pellelix.myciti.database.provider.trip.TripColumns;
import com.pellelix.myciti.database.provider.trip.TripWriter;
import com.pellelix.myciti.database.provider.transaction.TransactionColumns;
import com.pellelix.myciti.database.provider.transaction.TransactionWriter;
import com.pellelix.myciti.database.provider.stopcode.StopCodeContract;
import com.pellelix.myciti.util.Analytics;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.perf.metrics.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CardJsonImporter {
    /**
     * One mapper is shared by both loaders; here it is only used to read trees.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Expects the resource's root to be an array of card objects, each passed to importCard in
     * order. On a parse failure the error is logged and no timing is sent, but the finally block
     * still stops the trace.
     */
    public static void loadCards(Context context) {
        Trace trace = Analytics.startTrace("data-load-cards-from-json");
        trace.start();

        try {
            long startTime = System.currentTimeMillis();
            InputStream cardsJsonFile = context.getResources().openRawResource(R.raw.myciti_cards);
            JsonNode cardsJson = MAPPER.readTree(cardsJsonFile);
            importCards(context, cardsJson);
            Analytics.sendTiming("processing", "Load cards from json", System.currentTimeMillis() - startTime);
        } catch (Resources.NotFoundException | IOException e) {
            // Jackson's parse errors are IOException subclasses, so malformed JSON is caught here
            // too.
            MyCitiApplication.logError(new RuntimeException("Failed to parse cards: " + e.getMessage(), e));
        } finally {
            trace.stop();
        }
    }

    /**
     * Same flow as loadCards, but the root is handed to importStopCodes, which iterates it as a
     * list of stop code objects.
     */
    public static void loadStopCodes(Context context) {
        Trace trace = Analytics.startTrace("data-load-stops-from-json");
        trace.start();

        try {
            long startTime = System.currentTimeMillis();
            InputStream stopCodesJsonFile = context.getResources().openRawResource(R.raw.myciti_stop_codes);
            JsonNode stopCodesJson = MAPPER.readTree(stopCodesJsonFile);
            importStopCodes(context, stopCodesJson);
            Analytics.sendTiming("processing", "Load stop codes from json", System.currentTimeMillis() - startTime);
        } catch (Resources.NotFoundException | IOException e) {
            MyCitiApplication.logError(new RuntimeException("Failed to parse stop codes: " + e.getMessage(), e));
        } finally {
            trace.stop();
        }
    }

    /**
     * Each card object needs a card object, a trips array and a transactions array, and every
     * field read with get(...).asX() here must be present. The card row is inserted first. The
     * trip rows and the transaction rows then each go in as one bulk insert.
     */
    private static void importCard(Context context, JsonNode currentCard) {
        CardValuesBuilder cardValuesBuilder = new CardValuesBuilder();
        JsonNode myCiTiCard = currentCard.get("card");
        String nfcTag = myCiTiCard.get("nfc_tag").asText();
        String currencyCode = myCiTiCard.get("card_app_currency_code").asText();

        cardValuesBuilder.setNfcTag(nfcTag);
        // The last scan date is the moment of import, not a value from the JSON.
        cardValuesBuilder.setLastScanDate(new Date());
        cardValuesBuilder.setCardName(myCiTiCard.get("name").asText());
        cardValuesBuilder.setCardAccountNumber(myCiTiCard.get("card_account_number").asText());
        cardValuesBuilder.setCardEffectiveDate(myCiTiCard.get("card_effective_date").asLong());
        cardValuesBuilder.setCardExpiryDate(myCiTiCard.get("card_expiry_date").asLong());
        cardValuesBuilder.setCardIssuerCountryCode(myCiTiCard.get("card_issuer_country_code").asText());
        cardValuesBuilder.setCardAppCurrencyCode(currencyCode);
        cardValuesBuilder.setBalanceRands(myCiTiCard.get("balance_rands").asDouble());
        cardValuesBuilder.setBalancePoints(myCiTiCard.get("balance_points").asDouble());

        ContentResolver contentResolver = context.getContentResolver();
        cardValuesBuilder.insert(contentResolver);

        List<ContentValues> tripValues = new ArrayList<>();

        // A trip whose start time does not parse is logged and skipped; the remaining trips are
        // still inserted.
        for (JsonNode trip : currentCard.get("trips")) {
            try {
                TripWriter tripWriter = buildTrip(nfcTag, trip);
                tripValues.add(tripWriter.getValues());
            } catch (ParseException e) {
                MyCitiApplication.logError(new RuntimeException("Failed to parse trip for card: " + e.getMessage(), e));
            }
        }
        contentResolver.bulkInsert(TripColumns.contentUri, tripValues.toArray(new ContentValues[tripValues.size()]));

        List<ContentValues> transactionValues = new ArrayList<>();
        // The counter follows position in the transactions array and is incremented even when that
        // entry fails to parse: if the second of three fails, the stored counters are 1 and 3.
        int transactionCounter = 1;

        for (JsonNode transaction : currentCard.get("transactions")) {
            try {
                TransactionWriter transactionWriter = buildTransaction(nfcTag, currencyCode, transactionCounter++, transaction);
                transactionValues.add(transactionWriter.getValues());
            } catch (ParseException e) {
                MyCitiApplication.logError(new RuntimeException("Failed to parse transaction for card: " + e.getMessage(), e));
            }
        }
        contentResolver.bulkInsert(TransactionColumns.contentUri, transactionValues.toArray(new ContentValues[transactionValues.size()]));
    }

    /**
     * Copies the user stop id from a stored row with the same stop code, so a reimport keeps that
     * link; a code with no stored row leaves the user stop id unset.
     */
    private static StopCodeUpdate buildStopCodeRow(Map<String, Integer> userStopIds, JsonNode stopCode) {
        StopCodeUpdate stopCodeUpdate = new StopCodeUpdate();
        String stopCodeValue = stopCode.get("stop_code").asText();
        stopCodeUpdate.setStopCode(stopCodeValue);
        stopCodeUpdate.setStopId(stopCode.get("stop_id").asInt());

        if (userStopIds.containsKey(stopCodeValue)) {
            stopCodeUpdate.setUserStopId(userStopIds.get(stopCodeValue));
        }

        return stopCodeUpdate;
    }

    private static void importStopCodes(Context context, JsonNode stopCodes) {
        List<ContentValues> stopCodeValues = new ArrayList<>();
        Map<String, Integer> userStopIds = new HashMap<>();

        StopCodeQuery query = new StopCodeQuery();
        // Collects the stop code rows with a user stop (user_stop_id > 0), keyed by stop code. If a
        // code repeats, the last row read wins.
        query.whereUserStopId(0);
        // The query runs before the bulk insert below, so the stored user stop ids are captured
        // before the new rows are written. A null cursor means nothing is carried over.
        StopCodeCursor cursor = query.queryAll(context.getContentResolver());

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    userStopIds.put(cursor.getStopCode(), cursor.getUserStopId());
                }
            } finally {
                cursor.close();
            }
        }

        for (JsonNode stopCode : stopCodes) {
            StopCodeUpdate stopCodeWriter = buildStopCodeRow(userStopIds, stopCode);
            stopCodeValues.add(stopCodeWriter.getValues());
        }

        context.getContentResolver().bulkInsert(StopCodeContract.CONTENT_URI, stopCodeValues.toArray(new ContentValues[stopCodeValues.size()]));
    }

    private static void importCards(Context context, JsonNode cards) {
        for (JsonNode currentCard : cards) {
            importCard(context, currentCard);
        }
    }

    /**
     * Maps one trip object to a TripWriter; a start_time that does not match the pattern throws
     * ParseException to importCard.
     */
    private static TripWriter buildTrip(String nfcTag, JsonNode trip) throws ParseException {
        TripWriter tripWriter = new TripWriter();

        // Parses a two-digit year, month, day, hour and minute in the device's default locale and
        // time zone.
        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm", Locale.getDefault());

        Calendar calendar = Calendar.getInstance();
        Date startDate = format.parse(trip.get("start_time").asText());
        calendar.setTime(startDate);
        tripWriter.setStartTime(calendar.getTimeInMillis());

        // The end time is the start plus the duration: 45 gives an end 45 minutes after the start,
        // 0 gives an end equal to the start, and any negative value clears the end time.
        int totalTimeMinutes = trip.get("total_time_mins").asInt();
        if (totalTimeMinutes >= 0) {
            calendar.add(Calendar.MINUTE, totalTimeMinutes);
            tripWriter.setEndTime(calendar.getTimeInMillis());
        } else {
            tripWriter.clearEndTime();
        }

        tripWriter.setMyCitiCardNfcTag(nfcTag);
        tripWriter.setStartStationCode(trip.get("start_station_code").asText());
        tripWriter.setEndStationCode(trip.get("end_station_code").asText());
        // Without a cost field the cost is 0.0, and without cost_type the type stays Unknown. A
        // cost_type of 1 means Points; any other number, such as 0 or 2, means Money. An explicit
        // JSON null counts as present: get returns a null node whose asInt is 0, so it reads as
        // Money.
        CostType costType = CostType.Unknown;
        double cost = 0.0;
        if (trip.get("cost") != null) {
            cost = trip.get("cost").asDouble();
        }
        if (trip.get("cost_type") != null) {
            costType = trip.get("cost_type").asInt() == 1 ? CostType.Points : CostType.Money;
        }

        tripWriter.setCost(cost);
        tripWriter.setCostType(costType);

        return tripWriter;
    }

    /**
     * Uses the same date pattern as buildTrip. The currency comes from the owning card rather than
     * the transaction, and importCard supplies the counter.
     */
    private static TransactionWriter buildTransaction(String nfcTag, String currencyCode, int transactionCounter, JsonNode transaction) throws ParseException {
        TransactionWriter transactionWriter = new TransactionWriter();

        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm", Locale.getDefault());

        Calendar calendar = Calendar.getInstance();
        Date transactionDate = format.parse(transaction.get("transaction_date").asText());
        calendar.setTime(transactionDate);
        transactionWriter.setTransactionDate(calendar.getTimeInMillis());

        transactionWriter.setMyCitiCardNfcTag(nfcTag);
        transactionWriter.setCurrencyCode(currencyCode);
        transactionWriter.setAppTransactionCounter(transactionCounter);
        transactionWriter.setAmount(transaction.get("amount").asDouble());
        transactionWriter.setAppDefaultAction(transaction.get("app_default_action").asText());

        return transactionWriter;
    }
}
