/*
 * Replays a line-per-message file into events: processFile reads each line through getMessage,
 * parses a two-digit message type from it, maps that type to a StreamEvent created by getEvent on
 * first sight and cached per type, and stores the whole line into it. When a pause is set, it
 * sleeps every pauseMessages lines, which throttles the import. The field delimiter must be set
 * before processFile runs, since the type is located relative to it. It returns the number of
 * lines read.
 */
package com.selberix.xep.stream.lava;

import com.selberix.xep.XEPException;
import com.selberix.xep.stream.FileEventPersister;
import com.selberix.xep.stream.StreamEvent;

import java.util.HashMap;

/**
 *
 * Implementation of FileEventPersister that, given a stream file built using
 * a Lava message schema, will import those messages.
 */
public class LavaFileEventPersister extends FileEventPersister
{
    /**
     * Message type codes that processFile compares with the two-digit value parsed from each line
     * to pick the event class to store into.
     */
    public static final int MESSAGE_START_OF_SESSION=10;
    public static final int MESSAGE_END_OF_SESSION=11;
    public static final int MESSAGE_MESSAGE=12;
    public static final int MESSAGE_STATUS=13;
    public static final int MESSAGE_ADD_ORDER=14;
    public static final int MESSAGE_MODIFY_ORDER=15;
    public static final int MESSAGE_DELETE_ORDER=16;
    public static final int MESSAGE_QUOTE_UPDATE=17;
    public static final int MESSAGE_TRADE_UPDATE=18;
    public static final int MESSAGE_TRADE_CANCEL=19;
    public static final int MESSAGE_TRADE_CORRECTION=20;
    public static final int MESSAGE_INDEX=21;
    public static final int MESSAGE_CLOSING_REPORT=22;
    public static final int MESSAGE_SECURITY_MAINTENANCE=23;
    public static final int MESSAGE_DIVIDENDS_DETAIL=24;
    public static final int MESSAGE_FILLER=25;
    public static final int MESSAGE_RESET_SESSION=28;
    public static final int MESSAGE_PRICE_LEVEL=30;
    public static final int MESSAGE_ISSUE_DIRECTORY=31;
    public static final int MESSAGE_PARTICIPANT_DIRECTORY=32;
    public static final int MESSAGE_OPENING_REPORT=34;
    public static final int MESSAGE_IMBALANCE=35;

    /**
     * Sleep length in milliseconds; zero turns throttling off.
     */
    private long pause;
    /**
     * Number of counted lines between sleeps.
     */
    private int pauseMessages;
    /**
     * Holds one StreamEvent per message type, so getEvent, which adds to eventList on every call,
     * runs once per type for the life of this persister, across processFile calls too.
     */
    private HashMap<Integer, StreamEvent> events=new HashMap<Integer, StreamEvent>();



    public LavaFileEventPersister(String fileName, String namespace, String user, String passwd, int pauseMessages, int pauseSeconds)
        throws XEPException
    {
        super(fileName, namespace, user, passwd);
        this.pauseMessages=pauseMessages;
        // Seconds are converted to milliseconds for Thread.sleep; for example 2 becomes 2000.
        pause=pauseSeconds*1000;
    }

    public long processFile()
            throws XEPException {
        //reads file line by line, matches messages to lava events and stores
        long logrecords = 0;
        String line;
        StreamEvent event = null;
        int oldmsgtype = 0;
        int msgtype;
        // The loop ends only when getMessage returns null at end of file, or when parsing,
        // sleeping or storing throws.
        while (true) {
            line = this.getMessage();
            if (line == null)
                break;
            // The type is the two characters three and four places past the first field delimiter:
            // with the delimiter at index 5, substring(8, 10) is parsed, so a line reading 18
            // there maps to MESSAGE_TRADE_UPDATE. Non-digits there throw NumberFormatException and
            // a line too short throws StringIndexOutOfBoundsException; neither is wrapped as
            // XEPException.
            msgtype = Integer.parseInt(line.substring(line.indexOf(this.getFieldDelimiter()) + 3, line.indexOf(this.getFieldDelimiter()) + 5));

                // The event is looked up only when the type differs from the previous line, so a
                // run of the same type reuses one StreamEvent. Because no code is 0, the first
                // line always triggers a lookup. A type gets its event once; a later run of it
                // reuses that one.
                if (oldmsgtype != msgtype) {
                    if (events.containsKey(msgtype))
                        event = events.get(msgtype);
                    else if (msgtype == MESSAGE_TRADE_UPDATE)
                        event = getEvent("test.lava.TradeUpdate", "Lava.TradeUpdate");
                    else if (msgtype == MESSAGE_CLOSING_REPORT)
                        event = getEvent("test.lava.ClosingReport", "Lava.ClosingReport");
                    else if (msgtype == MESSAGE_STATUS)
                        event = getEvent("test.lava.Status", "Lava.Status");
                    else if (msgtype == MESSAGE_QUOTE_UPDATE)
                        event = getEvent("test.lava.QuoteUpdate", "Lava.QuoteUpdate");
                    else if (msgtype == MESSAGE_PRICE_LEVEL)
                        event = getEvent("test.lava.PriceLevel", "Lava.PriceLevel");
                    else if (msgtype == MESSAGE_ISSUE_DIRECTORY)
                        event = getEvent("test.lava.IssueDirectory", "Lava.IssueDirectory");
                    else if (msgtype == MESSAGE_RESET_SESSION)
                        event = getEvent("test.lava.ResetSession", "Lava.ResetSession");
                    else if (msgtype == MESSAGE_START_OF_SESSION)
                        event = getEvent("test.lava.StartOfSession", "Lava.StartOfSession");
                    else if (msgtype == MESSAGE_END_OF_SESSION)
                        event = getEvent("test.lava.EndOfSession", "Lava.EndOfSession");
                    else if (msgtype == MESSAGE_MESSAGE)
                        event = getEvent("test.lava.Message", "Lava.Message");
                    else if (msgtype == MESSAGE_ADD_ORDER)
                        event = getEvent("test.lava.AddOrder", "Lava.AddOrder");
                    else if (msgtype == MESSAGE_MODIFY_ORDER)
                        event = getEvent("test.lava.ModifyOrder", "Lava.ModifyOrder");
                    else if (msgtype == MESSAGE_DELETE_ORDER)
                        event = getEvent("test.lava.DeleteOrder", "Lava.DeleteOrder");
                    else if (msgtype == MESSAGE_TRADE_CANCEL)
                        event = getEvent("test.lava.TradeCancel", "Lava.TradeCancel");
                    else if (msgtype == MESSAGE_TRADE_CORRECTION)
                        event = getEvent("test.lava.TradeCorrection", "Lava.TradeCorrection");
                    else if (msgtype == MESSAGE_INDEX)
                        event = getEvent("test.lava.TypeIndex", "Lava.TypeIndex");
                    else if (msgtype == MESSAGE_SECURITY_MAINTENANCE)
                        event = getEvent("test.lava.SecurityMaintenance", "Lava.SecurityMaintenance");
                    else if (msgtype == MESSAGE_DIVIDENDS_DETAIL)
                        event = getEvent("test.lava.DividendsDetail", "Lava.DividendsDetail");
                    else if (msgtype == MESSAGE_FILLER)
                        event = getEvent("test.lava.Filler", "Lava.Filler");
                    else if (msgtype == MESSAGE_PARTICIPANT_DIRECTORY)
                        event = getEvent("test.lava.ParticipantDirectory", "Lava.ParticipantDirectory");
                    else if (msgtype == MESSAGE_OPENING_REPORT)
                        event = getEvent("test.lava.OpeningReport", "Lava.OpeningReport");
                    else if (msgtype == MESSAGE_IMBALANCE)
                        event = getEvent("test.lava.Imbalance", "Lava.Imbalance");
                    // The entry is written even when it came from the map, which just replaces it
                    // with the same event.
                    events.put(msgtype, event);
                    oldmsgtype = msgtype;
                }

                // The count includes the line about to be stored, so the value returned equals the
                // number of lines read.
                logrecords++;
                // With a nonzero pause, pauseMessages must be positive, or the modulo throws
                // ArithmeticException. With pauseMessages 1000, the loop sleeps before storing
                // lines 1000, 2000 and so on. An interrupt ends the import, with the thread's
                // interrupt status kept.
                if (pause != 0 && logrecords % pauseMessages == 0)
                    try {
                        Thread.sleep(pause);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new XEPException(e);
                    }
                // The whole line, type digits included, goes to StreamEvent.store, which writes it
                // only when the event has a projection; otherwise the line is counted but not
                // stored.
                event.store(line);
            }
        // Counts lines from the reader's current position to end of file; once at the end,
        // readLine keeps returning null, so a second call returns 0 unless reopen runs first.
        return logrecords;
    }
}
