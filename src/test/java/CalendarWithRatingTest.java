/*
 * Tests the Mental Health Calendar by driving its real Swing window, with the clock fixed so that
 * the month, the outlined day and the two-week window are known. Each test starts with no data
 * file and ends by disposing every window, so a later open() cannot pick up an earlier frame.
 * Components are found by searching the whole component tree in order. The rating boxes and event
 * boxes therefore come back indexed by day minus one. check() clicks on its own thread, leaving
 * the test thread free to find, read and dispose the dialog the click opens.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

// Works the calendar window as a user would, with the clock fixed at 2026-01-20:
// January 2026 starts on a Thursday and the two weeks before today are January 6 to 20.
class CalendarWithRatingTest {
    private static final LocalDate TODAY = LocalDate.of(2026, 1, 20);
    private static final YearMonth MONTH = YearMonth.of(2026, 1);
    /**
     * A relative path, so the file is read and written in the working directory the tests run in,
     * where the program is expected to keep it.
     */
    private static final Path DATA = Path.of("Calendar_Data.txt");

    @BeforeEach
    void deleteData() throws Exception {
        // Without this, a file saved by an earlier test would be loaded and break the fresh-start
        // and default-value checks.
        Files.deleteIfExists(DATA);
    }

    @AfterEach
    void closeWindows() {
        // Disposed frames stop showing, so open() skips them even though Frame.getFrames still
        // lists them.
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
    }

    @Test
    void startShowsTheMonthWithTodayOutlinedAndStartsFreshWithoutAFile() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured only while the program starts, because the fresh-start message is
        // printed during construction; autoflush makes it land in the buffer at once.
        System.setOut(new PrintStream(printed, true));
        JFrame frame;
        try {
            frame = open();
        } finally {
            // Restored in finally so a failing start does not leave standard output redirected for
            // later tests.
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("No previous data found, starting fresh."));
        assertEquals("Mental Health Calendar", frame.getTitle());
        BorderLayout layout = (BorderLayout) frame.getContentPane().getLayout();
        assertEquals("Check for Disorders", ((JButton) layout.getLayoutComponent(BorderLayout.NORTH)).getText());
        assertEquals("Reset Calendar", ((JButton) layout.getLayoutComponent(BorderLayout.SOUTH)).getText());
        // The day grid is the view inside the scroll pane's viewport, not the scroll pane itself.
        JPanel grid = (JPanel) ((JScrollPane) layout.getLayoutComponent(BorderLayout.CENTER)).getViewport().getView();
        assertEquals("sunday", ((JLabel) grid.getComponent(0)).getText());
        assertEquals("saturday", ((JLabel) grid.getComponent(6)).getText());
        for (int day = 1; day <= 31; day++) {
            // Day 1 sits at index 11 and day 31 at index 41.
            JPanel dayPanel = (JPanel) grid.getComponent(7 + 4 + day - 1); // After the header and Sunday to Wednesday
            assertEquals(String.valueOf(day), ((JLabel) dayPanel.getComponent(0)).getText());
            // The first combo box inside the day panel is its rating, and an untouched day holds
            // the Integer 0.
            assertEquals(0, find(dayPanel, JComboBox.class).get(0).getSelectedItem());
            assertEquals("", find(dayPanel, JTextArea.class).get(0).getText());
            if (day == 20) {
                // Only today carries a border, a red line; every other day has none.
                assertEquals(Color.RED, ((LineBorder) dayPanel.getBorder()).getLineColor());
            } else {
                assertNull(dayPanel.getBorder());
            }
        }
    }

    @Test
    void entriesAreLoadedOnStartAndEveryDayIsSavedOnClose() throws Exception {
        // Day numbers in the file are not zero-padded, and the December line belongs to another
        // month.
        Files.writeString(DATA, "2025-12-24\t9\tparty\n2026-01-5\t7\tran five miles\n");
        JFrame frame = open();
        // Index 4 is January 5, loaded from the file.
        assertEquals(7, ratings(frame).get(4).getSelectedItem());
        assertEquals("ran five miles", events(frame).get(4).getText());

        // The text holds a newline and a tab, the same characters that separate lines and fields
        // in the file, yet the test expects it back unchanged after saving.
        String typed = "slept badly\nfelt\tsleepy";
        ratings(frame).get(5).setSelectedItem(3);
        events(frame).get(5).setText(typed);
        // Closing is simulated by calling each listener's windowClosing directly, which is where
        // the save must happen; dispose alone would fire no closing event.
        for (WindowListener listener : frame.getWindowListeners()) {
            listener.windowClosing(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        }
        frame.dispose();
        List<String> saved = Files.readAllLines(DATA);
        // Thirty-two lines: one per January day plus the kept December entry.
        assertEquals(32, saved.size());
        assertTrue(saved.contains("2025-12-24\t9\tparty")); // Other months are kept

        // A second start reads back the file just written.
        frame = open();
        assertEquals(7, ratings(frame).get(4).getSelectedItem());
        assertEquals("ran five miles", events(frame).get(4).getText());
        assertEquals(3, ratings(frame).get(5).getSelectedItem());
        assertEquals(typed, events(frame).get(5).getText());
    }

    @Test
    void resetClearsEveryDayAndSavesTheClearedMonth() throws Exception {
        Files.writeString(DATA, "2026-01-5\t7\tran\n2026-01-31\t2\ttired\n");
        JFrame frame = open();
        button(frame, "Reset Calendar").doClick();
        List<JComboBox<Integer>> ratings = ratings(frame);
        List<JTextArea> events = events(frame);
        for (int day = 1; day <= 31; day++) {
            assertEquals(0, ratings.get(day - 1).getSelectedItem());
            assertEquals("", events.get(day - 1).getText());
        }
        List<String> saved = Files.readAllLines(DATA);
        // Both loaded entries are gone and no other month was in the file, so only the 31 cleared
        // days remain.
        assertEquals(31, saved.size());
        for (int day = 1; day <= 31; day++) {
            // Each cleared day is saved as its unpadded date, rating 0 and an empty event, e.g.
            // "2026-01-5\t0\t".
            assertEquals("2026-01-" + day + "\t0\t", saved.get(day - 1));
        }
    }

    @Test
    void checkFindsEachDisorderByItsRule() throws Exception {
        JFrame frame = open();
        List<JComboBox<Integer>> ratings = ratings(frame);
        List<JTextArea> events = events(frame);
        // With nothing entered, the result comes as a dialog titled "Message" rather than a list
        // of disorders.
        assertEquals(List.of("Message", "No signs of significant disorder detected."), check(frame));

        // Lows on the first twelve days of the two weeks, sleepy on the last three days, slept on the first three
        for (int day = 6; day <= 17; day++) {
            // Even days get 1 and odd days get 2, e.g. day 6 gives 1 and day 7 gives 2.
            ratings.get(day - 1).setSelectedItem(day % 2 + 1);
        }
        for (int day = 18; day <= 20; day++) {
            // Upper-case text is still expected to be found.
            events.get(day - 1).setText("Felt SLEEPY");
        }
        for (int day = 6; day <= 8; day++) {
            events.get(day - 1).setText("slept all afternoon");
        }
        // The title comes first, then the disorders in the order the dialog shows them.
        assertEquals(List.of("Potential Disorders", "Depression", "Hypersomnolence Disorder", "Narcolepsy"), check(frame));

        // Sleepiness counts for Hypersomnolence only
        for (int day = 6; day <= 8; day++) {
            events.get(day - 1).setText("sleepiness");
        }
        assertEquals(List.of("Potential Disorders", "Depression", "Hypersomnolence Disorder"), check(frame));

        // Five lows in a row, then five highs in a row
        button(frame, "Reset Calendar").doClick();
        for (int day = 6; day <= 15; day++) {
            // Days 6 to 10 get 1; days 11 to 15 get 8, 9 or 10, e.g. day 11 gives 10 and day 12
            // gives 8.
            ratings.get(day - 1).setSelectedItem(day <= 10 ? 1 : 8 + day % 3);
        }
        assertEquals(List.of("Potential Disorders", "Bipolar Disorder"), check(frame));

        // A neutral day ends a run: the lows on 6, 7 and 9 to 11 are not five in a row
        ratings.get(7).setSelectedItem(5);
        ratings.get(10).setSelectedItem(1);
        // Day 16 becomes 9, so the highs now run from 12 to 16, yet with the lows broken nothing
        // is expected.
        ratings.get(15).setSelectedItem(9);
        assertEquals(List.of("Message", "No signs of significant disorder detected."), check(frame));
    }

    @Test
    void checkCountsOnlyTheTwoWeeksUpToToday() throws Exception {
        JFrame frame = open();
        List<JComboBox<Integer>> ratings = ratings(frame);
        List<JTextArea> events = events(frame);
        for (int day = 1; day <= 31; day++) {
            // Days 6 to 20 stay at their defaults, so all the lows and sleepiness fall outside the
            // window.
            if (day < 6 || day > 20) {
                ratings.get(day - 1).setSelectedItem(1);
                events.get(day - 1).setText("sleepiness");
            }
        }
        assertEquals(List.of("Message", "No signs of significant disorder detected."), check(frame));
    }

    // Starts the program as Main does, with the clock fixed at TODAY, and returns its window
    private static JFrame open() {
        // Only now() is stubbed; other static methods such as of() run for real. Static mocks hold
        // only on this thread and only inside this block, so the program must read the clock while
        // it is constructed.
        try (MockedStatic<YearMonth> yearMonth = mockStatic(YearMonth.class, CALLS_REAL_METHODS);
             MockedStatic<LocalDate> localDate = mockStatic(LocalDate.class, CALLS_REAL_METHODS)) {
            yearMonth.when(YearMonth::now).thenReturn(MONTH);
            localDate.when(LocalDate::now).thenReturn(TODAY);
            new CalendarWithRating();
        }
        // Relies on closeWindows having disposed every earlier frame.
        for (Frame frame : Frame.getFrames()) {
            if (frame.isShowing()) {
                return (JFrame) frame;
            }
        }
        // fail always throws; its generic return type lets it stand as the return value.
        return fail("no window opened");
    }

    // Clicks "Check for Disorders", then reads and closes the dialog it opens: its title, then its texts
    private static List<String> check(JFrame frame) throws Exception {
        Thread click = new Thread(() -> button(frame, "Check for Disorders").doClick());
        click.start();
        // Polls for at most ten seconds before failing.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    List<String> shown = new ArrayList<>(List.of(((JDialog) window).getTitle()));
                    for (JLabel label : find(window, JLabel.class)) {
                        // Labels with no text are skipped.
                        if (label.getText() != null && !label.getText().isEmpty()) {
                            shown.add(label.getText());
                        }
                    }
                    // Disposing the dialog lets the click on the other thread return, and join
                    // waits at most ten seconds for that.
                    window.dispose();
                    click.join(10000);
                    return shown;
                }
            }
            Thread.sleep(20);
        }
        return fail("no dialog opened");
    }

    private static JButton button(JFrame frame, String text) {
        // Matches the exact text; orElseThrow fails the test when no such button exists.
        return find(frame, JButton.class).stream().filter(b -> b.getText().equals(text)).findFirst().orElseThrow();
    }

    // The rating boxes, from the first day of the month to the last
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<JComboBox<Integer>> ratings(JFrame frame) {
        // The raw cast is needed because the lookup can only yield raw JComboBox elements.
        return (List) find(frame, JComboBox.class);
    }

    // The event boxes, from the first day of the month to the last
    private static List<JTextArea> events(JFrame frame) {
        return find(frame, JTextArea.class);
    }

    /**
     * Depth-first and in the order components were added, which keeps the day boxes in day order.
     * A match is still searched inside, since Swing components are themselves containers.
     */
    private static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(find((Container) component, type));
            }
        }
        return found;
    }
}
