package dev.pelvoro.mc.rssgutenberg.feed;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.BitSet;

/**
 * Five-field cron expression: minute hour day-of-month month day-of-week. Each field takes a star,
 * a number or a range a-b, each with an optional step /n, and comma lists of these.
 */
public class CronExpression {

    private final String expression;
    private final BitSet minutes;
    private final BitSet hours;
    private final BitSet days;
    private final BitSet months;
    private final BitSet weekdays;
    // As in cron, a day matches either day field when both are restricted, and both otherwise.
    private final boolean eitherDay;

    /**
     * Throws IllegalArgumentException unless there are exactly five whitespace-separated fields,
     * each valid for its range.
     */
    public CronExpression(String expression) {
        this.expression = expression;
        String[] fields = expression.trim().split("\\s+");
        if (fields.length != 5) {
            throw new IllegalArgumentException("Cron expression needs 5 fields: " + expression);
        }
        minutes = parseField(fields[0], 0, 59);
        hours = parseField(fields[1], 0, 23);
        days = parseField(fields[2], 1, 31);
        months = parseField(fields[3], 1, 12);
        weekdays = parseField(fields[4], 0, 7);
        // Both 0 and 7 are Sunday.
        if (weekdays.get(7)) weekdays.set(0);
        eitherDay = !fields[2].startsWith("*") && !fields[4].startsWith("*");
    }

    /** Returns the first whole minute strictly after the given time that the expression matches. */
    public LocalDateTime nextTime(LocalDateTime after) {
        // Seconds are dropped and one minute is added, so a time already on a match yields the
        // next one: 12:00:30 gives 12:01 at the earliest.
        LocalDateTime t = after.truncatedTo(ChronoUnit.MINUTES).plusMinutes(1);
        // Eight years always hold a 29 February, so a date that is still unmatched never comes.
        LocalDateTime limit = t.plusYears(8);
        while (t.isBefore(limit)) {
            if (!dayMatches(t.toLocalDate())) {
                // A day that does not match skips straight to the next midnight.
                t = t.toLocalDate().plusDays(1).atStartOfDay();
            } else if (!hours.get(t.getHour())) {
                // Skips the rest of the hour; the result lands on minute 0.
                t = t.truncatedTo(ChronoUnit.HOURS).plusHours(1);
            } else if (!minutes.get(t.getMinute())) {
                t = t.plusMinutes(1);
            } else {
                return t;
            }
        }
        // Reached only when no date in eight years matches, as with 31 February.
        throw new IllegalStateException("No date matches cron expression: " + expression);
    }

    private boolean dayMatches(LocalDate date) {
        if (!months.get(date.getMonthValue())) return false;
        boolean day = days.get(date.getDayOfMonth());
        // getValue runs from Monday 1 to Sunday 7; modulo 7 turns Sunday into 0, the bit that is
        // set whenever 7 was given.
        boolean weekday = weekdays.get(date.getDayOfWeek().getValue() % 7);
        return eitherDay ? day || weekday : day && weekday;
    }

    private BitSet parseField(String field, int min, int max) {
        BitSet values = new BitSet();
        // The -1 limit keeps empty parts, so "1,,2" or a trailing comma fails in parseNumber
        // instead of being dropped.
        for (String part : field.split(",", -1)) {
            String[] rangeAndStep = part.split("/", -1);
            if (rangeAndStep.length > 2) throw new IllegalArgumentException("Bad cron field: " + field);
            // A step of at least 1 keeps the fill loop finite.
            int step = rangeAndStep.length == 2 ? parseNumber(rangeAndStep[1], 1, max) : 1;
            int from = min;
            int to = max;
            if (!rangeAndStep[0].equals("*")) {
                String[] bounds = rangeAndStep[0].split("-", -1);
                if (bounds.length > 2) throw new IllegalArgumentException("Bad cron field: " + field);
                from = parseNumber(bounds[0], min, max);
                // A lone number with a step runs to the end of the field.
                to = bounds.length == 2 ? parseNumber(bounds[1], min, max) : rangeAndStep.length == 2 ? max : from;
                if (from > to) throw new IllegalArgumentException("Bad cron range: " + part);
            }
            for (int v = from; v <= to; v += step) values.set(v);
        }
        return values;
    }

    private static int parseNumber(String text, int min, int max) {
        // Only one or two digits pass, so no sign and no overflow reach parseInt.
        if (!text.matches("\\d{1,2}")) throw new IllegalArgumentException("Bad cron value: '" + text + "'");
        int value = Integer.parseInt(text);
        if (value < min || value > max) {
            throw new IllegalArgumentException("Cron value " + value + " out of range " + min + "-" + max);
        }
        return value;
    }
}
