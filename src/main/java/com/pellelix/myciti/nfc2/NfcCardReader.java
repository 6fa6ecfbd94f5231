/*
 * Talks to a transit card over ISO-DEP and turns its responses into rows that are saved through
 * CardSync. The constructor decrypts the card commands. connect() must then be called before
 * readCard(), which uses the open isoDep, and close() ends the session. readCard validates the
 * card and reads its info, balance and current trip. After a further check it reads the purse and
 * up to ten transaction records into one CardSync, then saves it. cardId and the text log belong
 * to one read: both are set when readCard starts, and cardId is cleared when it ends.
 */
package com.pellelix.myciti.nfc2;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.pellelix.myciti.MyCitiApplication;
import com.pellelix.myciti.R;
import com.pellelix.myciti.database.provider.apdu.ApduAccessMode;
import com.pellelix.myciti.database.provider.apdu.ApduColumns;
import com.pellelix.myciti.database.provider.apdu.ApduCursor;
import com.pellelix.myciti.database.provider.apdu.ApduQuery;
import com.pellelix.myciti.database.provider.cardlog.CardLogWriter;
import com.pellelix.myciti.database.provider.transaction.TransactionWriter;
import com.pellelix.myciti.database.provider.trip.CostType;
import com.pellelix.myciti.database.provider.trip.TripWriter;
import com.pellelix.myciti.nfc.codec.CardCodec;
import com.pellelix.myciti.error.CardException;
import com.pellelix.myciti.sync.CardSync;
import com.pellelix.myciti.sync.TransactionEntry;
import com.pellelix.myciti.util.AesUtils;
import com.pellelix.myciti.util.HexUtils;
import com.pellelix.myciti.util.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class NfcCardReader {
    /**
     * Null until connect() succeeds; every exchange with the card goes through it.
     */
    private IsoDep isoDep;
    private Context context;
    private Tag tag;
    /**
     * Hex of the tag id, stamped on every row written. It is set only while readCard runs and is
     * empty afterwards.
     */
    private String cardId;

    /**
     * Hex strings of command APDUs, decrypted once in the constructor and turned back into bytes
     * on each send.
     */
    private String validateCommand;
    private String verifyCommand;
    private String cardInfoCommand;
    private String tripCommand;
    private String balanceOneCommand;
    private String balanceTwoCommand;
    private String checkCommand;
    private String balanceFileCommand;
    /**
     * Diagnostic text for one read, filled only by readRecord and parseTransaction. It is stored
     * only when a full scan was requested.
     */
    private StringBuilder log;

    public NfcCardReader(Tag tag, Context context) throws IOException {
        this.tag = tag;
        this.context = context;
        // Any failure while decrypting the commands, including a key string shorter than 32
        // characters, is logged and rethrown as an IOException, so callers handle it like a read
        // failure.
        try {
            initCommands();
        } catch (Exception e) {
            MyCitiApplication.logError(e);
            throw new IOException(e);
        }
    }

    /**
     * Validation runs first, so an invalid card fails with CardException before any data command
     * is sent. The optional sweep runs last and only adds raw data.
     */
    private void loadCard(CardSync sync, boolean performFullScan) throws CardException, IOException {
        validateCard();
        loadCardInfo(sync);
        loadBalance(sync);

        sync.addTrip(readTrip());

        if (performFullScan) {
            readHistory(sync);
        }
    }

    /**
     * Both commands are sent without the automatic status check, so a non-success status word
     * becomes a CardException ("not a valid card") rather than an IOException.
     */
    private void validateCard() throws CardException, IOException {
        byte[] selectApp = sendCommand(validateCommand, false);
        try {
            if (!CardCodec.isSuccess(HexUtils.statusWord(selectApp))) {
                throw new CardException("Not a valid MyCiTi card.");
            }
        } catch (IllegalArgumentException e) {
            // A response whose status word cannot be parsed is logged with its raw hex and then
            // reported as an invalid card too.
            MyCitiApplication.logError(new RuntimeException("Failed to parse response: " + HexUtils.toHex(selectApp)));
            throw new CardException("Not a valid MyCiTi card.");
        }

        byte[] selectResponse = sendCommand(verifyCommand, false);
        if (!CardCodec.isSuccess(HexUtils.statusWord(selectResponse))) {
            throw new CardException("Not a valid MyCiTi card.");
        }
    }

    /**
     * Replays every enabled READ command stored in the APDU table, ordered by the sort column,
     * ascending. It stores one "commandHex:responseHex" line per command as the card record's raw
     * data. A command whose transceive throws IOException is skipped with no line, and a null
     * cursor leaves the raw data unset.
     */
    private void readHistory(CardSync sync) {
        StringBuilder cardHistory = new StringBuilder("");

        ApduQuery query = new ApduQuery();
        query.type(ApduAccessMode.READ);
        query.and();
        query.enabled(true);
        ApduCursor cursor = query.query(context.getContentResolver(), ApduColumns.PROJECTION, "sort ASC");

        if (cursor == null) {
            return;
        }

        try {
            while (cursor.moveToNext()) {
                byte []command = HexUtils.toBytes(cursor.getApdu());

                try {
                    byte[] result = isoDep.transceive(command);
                    cardHistory.append(HexUtils.toHex(command)).append(":").append(HexUtils.toHex(result)).append("\n");
                } catch (IOException e) {
                }
            }
        } finally {
            // Closed in finally, so the cursor is released even if something other than an
            // IOException is thrown.
            cursor.close();
        }

        sync.getCardRecord().setRawData(cardHistory.toString());
    }

    /**
     * The key is the first 32 characters of a string resource, encoded as UTF-8; substring throws
     * if the resource is shorter. Each command resource is decrypted with that key to a hex
     * string.
     */
    private void initCommands() throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] keyBytes = context.getString(R.string.k).substring(0, 32).getBytes("UTF-8");

        validateCommand = AesUtils.decrypt(keyBytes, context.getString(R.string.f));
        verifyCommand = AesUtils.decrypt(keyBytes, context.getString(R.string.b));
        cardInfoCommand = AesUtils.decrypt(keyBytes, context.getString(R.string.j));
        tripCommand = AesUtils.decrypt(keyBytes, context.getString(R.string.l));
        balanceOneCommand = AesUtils.decrypt(keyBytes, context.getString(R.string.p));
        balanceTwoCommand = AesUtils.decrypt(keyBytes, context.getString(R.string.a));
        checkCommand = AesUtils.decrypt(keyBytes, context.getString(R.string.v));
        balanceFileCommand = AesUtils.decrypt(keyBytes, context.getString(R.string.h));
    }

    /**
     * Reads records 1 to 10 of file 11 in order, logging each read because verbose is true.
     * Records that fail to parse are dropped, so the list holds between zero and ten entries.
     */
    private List<TransactionWriter> readTransactions() throws IOException {
        List<TransactionWriter> transactions = new ArrayList<TransactionWriter>();

        for (int x = 1; x < 11; x++) {
            // The status word is not checked here; every response goes straight to
            // parseTransaction.
            byte[] response = readRecord(11, x, true);

            TransactionEntry transaction = parseTransaction(response);

            if (transaction == null) {
                continue;
            }

            TransactionWriter transactionWriter = new TransactionWriter();
            transactionWriter.setMyCitiCardNfcTag(cardId);
            transactionWriter.setTransactionDate(transaction.date);
            // Cents become currency units, e.g. 1250 becomes 12.5.
            transactionWriter.setAmount(transaction.amountCents / 100.0);
            transactionWriter.setCurrencyCode(transaction.stationCode);
            transactionWriter.setAppTransactionCounter(transaction.stopCount);
            transactionWriter.setAppDefaultAction(transaction.reference);
            transactionWriter.setCryptogramInfoData(transaction.transactionType);
            transactionWriter.setRawData(transaction.raw);

            transactions.add(transactionWriter);
        }

        return transactions;
    }

    /**
     * Parses the trip response by fixed byte offsets. Slice bounds are inclusive, as the
     * three-byte balance slices compared against six hex digits show. A non-success status throws
     * before parsing, and time parse errors become IOExceptions.
     */
    private TripWriter readTrip() throws IOException {
        byte[] response = sendCommand(tripCommand);

        TripWriter tripWriter = new TripWriter();
        tripWriter.setMyCitiCardNfcTag(cardId);
        // Set before parsing, so the raw hex is on the writer whatever the fields decode to.
        tripWriter.setRawData(HexUtils.toHex(response));

        try {
            String startTimeHex = HexUtils.toHex(HexUtils.slice(response, 3, 8));
            // Bytes 3 to 8 give 12 hex digits. The last two are replaced by "00", zeroing the
            // sixth byte, before bytes 0-2 and 3-5 are passed to parseTime.
            byte[] startTimeBytes = HexUtils.toBytes(startTimeHex.substring(0, startTimeHex.length() - 2) + "00");

            tripWriter.setStartTime(CardCodec.parseTime(HexUtils.slice(startTimeBytes, 0, 2), HexUtils.slice(startTimeBytes, 3, 5)));

            // The start station is bytes 16 and 17 as hex.
            tripWriter.setStartStationCode(HexUtils.toHex(HexUtils.slice(response, 16, 17)));
        } catch (ParseException e) {
            throw new IOException("Could not parse trip start time: " + e.getMessage(), e);
        }

        // Byte 55: 0 = money, 1 or 2 = points
        byte moneyPoints = response[55];
        // Any value in byte 55 other than 0, 1 or 2 leaves the cost type Unknown.
        CostType costType = CostType.Unknown;
        if (moneyPoints == 0) {
            costType = CostType.Money;
        } else if (moneyPoints == 1 || moneyPoints == 2) {
            costType = CostType.Points;
        }

        tripWriter.setCostType(costType);

        String costHex = HexUtils.toHex(HexUtils.slice(response, 28, 30));
        // Bytes 28-30 give six hex digits. Dropping the first and the last keeps the middle four
        // as two bytes: 18 05 00 gives "180500", then "8050", then bytes 0x80 0x50.
        byte[] costBytes = HexUtils.toBytes(costHex.substring(1, costHex.length() - 1));
        // flip the high bit of the first byte
        costBytes[0] = (byte) (costBytes[0] + 128);

        // Continuing the example, 0x80 + 128 wraps to 0x00, so bytes 00 50 are converted and the
        // result divided by 100.
        tripWriter.setCost(HexUtils.bytesToLong(costBytes) / 100.0);

        try {
            String endTimeHex = HexUtils.toHex(HexUtils.slice(response, 30, 36));
            // Bytes 30-36 give 14 hex digits. The first digit and the last three are dropped, and
            // "00" is appended, giving six bytes laid out like the start time.
            byte[] endTimeBytes = HexUtils.toBytes(endTimeHex.substring(1, endTimeHex.length() - 3) + "00");
            String endTimeField = HexUtils.toHex(endTimeBytes);
            // An all-zero field clears the end time instead of being parsed as a time.
            if ("000000000000".equals(endTimeField)) {
                tripWriter.clearEndTime();
            } else {
                tripWriter.setEndTime(CardCodec.parseTime(HexUtils.slice(endTimeBytes, 0, 2), HexUtils.slice(endTimeBytes, 3, 5)));
            }

            String endStationHex = HexUtils.toHex(HexUtils.slice(response, 43, 46));
            // Bytes 43-46 give eight hex digits. Dropping the first digit and the last three
            // leaves the middle four, which form the end station code.
            String endStationCode = HexUtils.toHex(HexUtils.toBytes(endStationHex.substring(1, endStationHex.length() - 3)));

            tripWriter.setEndStationCode(endStationCode);
        } catch (ParseException e) {
            throw new IOException("Could not parse trip end time: " + e.getMessage(), e);
        }

        return tripWriter;
    }

    /**
     * Writes the accumulated log as a new card-log row for the current cardId, dated now. It has
     * to run before cardId is cleared.
     */
    private void saveLog() {
        CardLogWriter cardLogWriter = new CardLogWriter();
        cardLogWriter.setMyCitiCardNfcTag(cardId);
        cardLogWriter.setWriteDate(new Date());
        cardLogWriter.setLog(log.toString());
        cardLogWriter.insert(context.getContentResolver());
    }
    /**
     * Sent without the automatic check, so a failing status is reported as an invalid card.
     * loadData calls it before the purse and transaction reads.
     */
    private void checkCard() throws CardException, IOException {
        byte[] checkData = sendCommand(checkCommand, false);

        if (!CardCodec.isSuccess(HexUtils.statusWord(checkData))) {
            throw new CardException("Not a valid MyCiTi card.");
        }
    }

    /**
     * Runs one complete read into a fresh CardSync and saves it only if every step succeeds. Any
     * CardException or IOException propagates after the finally block. connect() must have been
     * called, since isoDep is used directly.
     */
    public void readCard(boolean performFullScan) throws CardException, IOException {
        cardId = HexUtils.toHex(tag.getId());

        resetLog();

        try {
            CardSync sync = new CardSync(context, cardId);

            sync.getCardRecord().setHistoricalBytes(HexUtils.toHex(isoDep.getHistoricalBytes()));

            loadCard(sync, performFullScan);

            loadData(sync, performFullScan);

            sync.save();
        }
        finally {
            // The log is stored for failed reads as well as successful ones, as long as a full
            // scan was requested.
            if (performFullScan) {
                saveLog();
            }

            // Cleared last, after saveLog has used it.
            cardId = "";
        }
    }

    /**
     * Reads the first balance and, when its bytes 10-12 are 800000, 400000 or 000000, also reads
     * the second. The chosen three bytes are divided by 100 and stored as the points balance.
     */
    private void loadBalance(CardSync sync) throws IOException {
        byte[] balanceOneData = sendCommand(balanceOneCommand);

        byte[] chunk = HexUtils.slice(balanceOneData, 10, 12);

        String balanceOneError = HexUtils.toHex(chunk);

        // For a three-byte slice, contains("000000") means the same as equals.
        boolean bothBalancesAreZero = balanceOneError.contains("000000");

        Logger.debug("MyCiTiCardReader", "Balance One raw: %s, first: %s", HexUtils.toHex(balanceOneData), balanceOneError);

        // Example: a first value of 000000 followed by a second of 000000 keeps
        // bothBalancesAreZero true. A first value of 800000 sets it false, whatever the second
        // holds. Any other first value skips the second read and is used itself.
        if("800000".equals(balanceOneError) || "400000".equals(balanceOneError) || "000000".equals(balanceOneError)) {
            byte[] balanceTwoData = sendCommand(balanceTwoCommand);

            chunk = HexUtils.slice(balanceTwoData, 10, 12);

            bothBalancesAreZero &= HexUtils.toHex(chunk).contains("000000");
            Logger.debug("MyCiTiCardReader", "Balance Two raw: %s, second: %s", HexUtils.toHex(balanceTwoData), HexUtils.toHex(chunk));
        }

        // chunk holds the second balance's bytes when the second read ran, otherwise the first's.
        long balance = HexUtils.bytesToLong(chunk);
        // A zero balance passes only when both values were zero. A first value of 800000 or 400000
        // followed by a zero second is still reported.
        if (balance <= 0 && !bothBalancesAreZero) {

            // A non-positive balance without a zero marker is unexpected
            MyCitiApplication.logError(new RuntimeException("Possible balance problem"));
        }

        sync.getCardRecord().setBalancePoints(balance / 100.0);
    }

    /**
     * The check must pass before the purse and transaction reads; if it fails, both are skipped
     * with a CardException.
     */
    private void loadData(CardSync cardSync, boolean performFullScan) throws CardException, IOException {
        checkCard();

        loadPurse(cardSync);

        cardSync.addTransactions(readTransactions());
    }

    /**
     * Takes fixed-offset fields from the card-info response: the account number from bytes 26-33
     * as 16 hex digits, dates from bytes 37-39 and 43-45, the country from 49-50 and the currency
     * from 157-158. Date parse failures are wrapped as IOExceptions that name the field.
     */
    private void loadCardInfo(CardSync sync) throws IOException {
        byte[] response = sendCommand(cardInfoCommand);

        sync.getCardRecord().setCardAccountNumber(HexUtils.toHex(HexUtils.slice(response, 26, 33)));

        try {
            sync.getCardRecord().setCardExpiryDate(CardCodec.parseDate(HexUtils.slice(response, 37, 39)));
        } catch (ParseException e) {
            throw new IOException("Could not parse card expiry date: " + e.getMessage(), e);
        }

        try {
            sync.getCardRecord().setCardEffectiveDate(CardCodec.parseDate(HexUtils.slice(response, 43, 45)));
        } catch (ParseException e) {
            throw new IOException("Could not parse card effective date: " + e.getMessage(), e);
        }

        sync.getCardRecord().setCardIssuerCountryCode(HexUtils.toHex(HexUtils.slice(response, 49, 50)));
        sync.getCardRecord().setCardAppCurrencyCode(HexUtils.toHex(HexUtils.slice(response, 157, 158)));
    }

    private void loadPurse(CardSync sync) throws IOException {
        byte[] response = sendCommand(balanceFileCommand);

        // The hex of bytes 3-8 is read as decimal digits, so 00 00 00 01 23 45 gives 12345 and a
        // balance of 123.45. A hex digit A-F makes parseLong throw a NumberFormatException, which
        // is not wrapped.
        long balance = Long.parseLong(HexUtils.toHex(HexUtils.slice(response, 3, 8)));
        sync.getCardRecord().setBalanceRands(balance / 100.0);
    }

    /**
     * Requires connect() to have set isoDep.
     */
    public void close() throws IOException {
        isoDep.close();
    }

    private void resetLog() {
        log = new StringBuilder();
    }

    /**
     * Shorthand that makes a non-success status word throw an IOException.
     */
    private byte[] sendCommand(String commandHex) throws IOException {
        return sendCommand(commandHex, true);
    }

    /**
     * With warnOn90NotOk false, the response is returned whatever its status, and the caller must
     * check it.
     */
    private byte[] sendCommand(String cmd, boolean warnOn90NotOk) throws IOException {
        byte[] command;
        byte[] response;

        command = HexUtils.toBytes(cmd);
        response = isoDep.transceive(command);

        if (warnOn90NotOk && !CardCodec.isSuccess(HexUtils.statusWord(response))) {
            throw new IOException("Command failed: " + CardCodec.errorMessage(HexUtils.statusWord(response)));
        }

        return response;
    }

    /**
     * Builds the READ RECORD APDU through CardCodec and returns the response unchecked. A log line
     * is added when verbose is set or the status is success.
     */
    private byte[] readRecord(int fileId, int recordId, boolean verbose) throws IOException {
        byte[] command = CardCodec.readRecordCommand(fileId, recordId);

        byte[] response = isoDep.transceive(command);

        if (verbose || CardCodec.isSuccess(HexUtils.statusWord(response))) {
            String logMsg = "READ RECORD for EF " + fileId + " and RECORD " + recordId;
            log.append(logMsg).append("\n");
        }

        return response;
    }

    /**
     * Decodes one record by fixed offsets. raw is set last, so an entry is returned only when
     * every field parsed. Any exception, such as an index past the end of a short response, is
     * logged with the raw bytes and gives null.
     */
    private TransactionEntry parseTransaction(byte[] entryBytes) {
        TransactionEntry entry = new TransactionEntry();
        try {
            entry.transactionType = HexUtils.byteToHex(entryBytes[0]);

            entry.stopCount = HexUtils.toInt(HexUtils.slice(entryBytes, 12, 13));

            entry.stationCode = HexUtils.toHex(HexUtils.slice(entryBytes, 7, 8));

            entry.date = CardCodec.parseDate(HexUtils.slice(entryBytes, 9, 11));

            // The amount in cents comes from bytes 1-6 through CardCodec.parseAmount.
            entry.amountCents = CardCodec.parseAmount(HexUtils.slice(entryBytes, 1, 6));

            entry.reference = HexUtils.toHex(HexUtils.slice(entryBytes, 14, 19));

            entry.raw = HexUtils.toHex(entryBytes);

            return entry;
        } catch (Exception ex) {
            String msg = "Exception while trying to parse transaction entry: " + ex + "\n" + ex.getMessage() + "\nraw byte array:\n" + HexUtils.toHex(entryBytes);
            log.append(msg).append("\n");
            return null;
        }
    }

    /**
     * IsoDep.get returns null for tags without ISO-DEP support, and this is reported as a
     * CardException. An IllegalStateException from connect is rethrown as an IOException.
     */
    public void connect() throws CardException, IOException {
        isoDep = IsoDep.get(tag);
        if (isoDep == null) {
            throw new CardException("This NFC tag is not an ISO 7816 card.");
        } else {
            try {
                isoDep.connect();
            } catch (IllegalStateException e) {
                throw new IOException("Card reader in illegal state", e);
            }
        }
    }
}
