/*
 * Checks CronExpression.nextTime against fixed start times for steps, ranges, lists and the two
 * day fields. It also checks that malformed expressions fail when built and that an impossible
 * date fails when searched.
 */
package dev.pelvoro.mc.rssgutenberg.feed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

class CronExpressionTest {

    private static LocalDateTime next(String expression, String after) {
        return new CronExpression(expression).nextTime(LocalDateTime.parse(after));
    }

    @Test
    void defaultRunsEveryTwelveHours() {
        assertEquals(LocalDateTime.parse("2026-06-01T12:00"), next("0 */12 * * *", "2026-06-01T00:00"));
        // Seconds are dropped and the search starts at 12:01, so the next match is midnight.
        assertEquals(LocalDateTime.parse("2026-06-02T00:00"), next("0 */12 * * *", "2026-06-01T12:00:30"));
    }

    @Test
    void rangesStepsAndLists() {
        // 10-30/10 sets minutes 10, 20 and 30, so after 10:10 comes 10:20.
        assertEquals(LocalDateTime.parse("2026-06-01T10:20"), next("10-30/10 * * * *", "2026-06-01T10:10"));
        // No set minute follows 10:30 within that hour, so the next match is 11:10.
        assertEquals(LocalDateTime.parse("2026-06-01T11:10"), next("10-30/10 * * * *", "2026-06-01T10:30"));
        // Only hours 8 and 17 match, and 08:45 has already passed at 09:00.
        assertEquals(LocalDateTime.parse("2026-06-01T17:45"), next("45 8,17 * * *", "2026-06-01T09:00"));
    }

    @Test
    void eitherDayFieldMatchesWhenBothAreRestricted() {
        // 2026-06-01 is a Monday: the 15th or any Sunday (7), whichever comes first.
        assertEquals(LocalDateTime.parse("2026-06-07T00:00"), next("0 0 15 * 7", "2026-06-01T00:00"));
        // With the day of month unrestricted, only Sundays (0) match.
        assertEquals(LocalDateTime.parse("2026-06-07T00:00"), next("0 0 * * 0", "2026-06-01T00:00"));
        // With only the day of month restricted, the 15th alone matches.
        assertEquals(LocalDateTime.parse("2026-06-15T00:00"), next("0 0 15 * *", "2026-06-01T00:00"));
    }

    @Test
    void rejectsWrongExpressions() {
        // Only four fields.
        assertThrows(IllegalArgumentException.class, () -> new CronExpression("0 */12 * *"));
        // 60 is outside the minute range 0-59.
        assertThrows(IllegalArgumentException.class, () -> new CronExpression("60 * * * *"));
        // Not a number.
        assertThrows(IllegalArgumentException.class, () -> new CronExpression("a * * * *"));
        // 31 February never occurs, so the eight-year search ends in IllegalStateException.
        assertThrows(IllegalStateException.class, () -> next("0 0 31 2 *", "2026-06-01T00:00"));
    }
}
