/*
 * Shows a Swing month grid in which each day has a 0–10 rating box and a text area, and saves the
 * ratings and texts as tab-separated lines in a text file. The constructor fills the two maps from
 * the file before building the grid, so saved values preset the widgets. Closing the window writes
 * the maps and the grid back to the file. One button clears the grid and the file. The other scans
 * the last two weeks of the shown month for rating runs and sleep words, then lists the labels
 * that match.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

class CalendarWithRating {
    private JFrame frame;
    private JPanel calendarPanel;
    /**
     * Cells are indexed [week row][weekday column], and only cells that hold a day of the month
     * are filled. Blank cells stay null, and saving, resetting and checking all skip nulls.
     */
    private JComboBox<Integer>[][] ratingComboBoxes; // 2D array for ratings
    private JTextArea[][] eventTextAreas; // 2D array for events
    private YearMonth currentYearMonth;
    private LocalDate today;
    /**
     * Keys are the year-month text plus "-" plus the unpadded day, so day 7 ends in "-7". Loading
     * puts every key into both maps, so the two maps share one key set.
     */
    private Map<String, String> events;
    private Map<String, Integer> ratings;
    /**
     * A relative name, so it is read from and written to the working directory.
     */
    private static final String DATA_FILE = "Calendar_Data.txt";

    public CalendarWithRating() {
        frame = new JFrame("Mental Health Calendar");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(800, 600);
        currentYearMonth = YearMonth.now();
        today = LocalDate.now();
        events = new HashMap<>();
        ratings = new HashMap<>();
        // Initialize calendarPanel before calling createCalendar()
        calendarPanel = new JPanel(new GridLayout(0, 7));
        frame.add(new JScrollPane(calendarPanel), BorderLayout.CENTER);
        // Six rows of seven cover any month: 31 days plus at most 6 leading blanks is 37 cells,
        // within the 42 available.
        ratingComboBoxes = new JComboBox[6][7]; // Max 6 rows, 7 columns for each day
        eventTextAreas = new JTextArea[6][7]; // Max 6 rows, 7 columns for each day
        // Must come before createCalendar, which reads the maps to preset each day's rating and
        // text.
        loadCalendarData();
        createCalendar();
        JButton checkDisordersButton = new JButton("Check for Disorders");
        checkDisordersButton.addActionListener(e -> checkForDisorders());
        frame.add(checkDisordersButton, BorderLayout.NORTH);
        JButton resetButton = new JButton("Reset Calendar");
        resetButton.addActionListener(e -> resetCalendar());
        frame.add(resetButton, BorderLayout.SOUTH);
        frame.setVisible(true);
        // With EXIT_ON_CLOSE, windowClosing listeners still run before the exit, so the save at
        // close takes place.
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent windowEvent) {
                saveCalendarData();
            }
        });
    }

    private void createCalendar() {
        // Removes every child, including the weekday labels, so the labels are added again just
        // below.
        calendarPanel.removeAll(); // Clear previous calendar entries

        // Day labels
        String[] days = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
        for (String day : days) {
            calendarPanel.add(new JLabel(day, SwingConstants.CENTER));
        }

        LocalDate firstDayOfMonth = currentYearMonth.atDay(1);
        // DayOfWeek runs from Monday=1 to Sunday=7, and mod 7 turns Sunday into 0. A month
        // starting on a Wednesday gets 3, so cells (0,0) to (0,2) are blank and day 1 sits at
        // (0,3).
        int dayOfWeek = firstDayOfMonth.getDayOfWeek().getValue() % 7; // Sunday as 0
        int daysInMonth = currentYearMonth.lengthOfMonth();
        int dayCounter = 1;

        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                if (i == 0 && j < dayOfWeek) {
                    calendarPanel.add(new JLabel("")); // Empty for alignment
                } else if (dayCounter > daysInMonth) {
                    calendarPanel.add(new JLabel(""));
                } else {
                    JPanel dayPanel = new JPanel(new BorderLayout());
                    JLabel dayLabel = new JLabel(String.valueOf(dayCounter), SwingConstants.CENTER);
                    dayPanel.add(dayLabel, BorderLayout.NORTH);

                    Integer[] ratingsArray = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
                    ratingComboBoxes[i][j] = new JComboBox<>(ratingsArray);
                    // Same key format that loadCalendarData reads and saveCalendarData writes.
                    String key = currentYearMonth.toString() + "-" + dayCounter;
                    // Without a stored rating, the new box keeps its first item, 0.
                    if (ratings.containsKey(key)) {
                        ratingComboBoxes[i][j].setSelectedItem(ratings.get(key));
                    }
                    dayPanel.add(ratingComboBoxes[i][j], BorderLayout.CENTER);

                    eventTextAreas[i][j] = new JTextArea(3, 10);
                    if (events.containsKey(key)) {
                        eventTextAreas[i][j].setText(events.get(key));
                    }
                    JScrollPane scrollPane = new JScrollPane(eventTextAreas[i][j]);
                    dayPanel.add(scrollPane, BorderLayout.SOUTH);

                    // Highlight today's date
                    if (today.getDayOfMonth() == dayCounter && today.getMonthValue() == currentYearMonth.getMonthValue()) {
                        dayPanel.setBorder(BorderFactory.createLineBorder(Color.RED, 2));
                    }

                    calendarPanel.add(dayPanel);
                    dayCounter++;
                }
            }
        }

        // Needed because children were swapped after the panel was laid out.
        calendarPanel.revalidate();
        calendarPanel.repaint();
    }

    private void loadCalendarData() {
        try (BufferedReader reader = new BufferedReader(new FileReader(DATA_FILE))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A limit of 3 keeps any tabs inside the event text in parts[2].
                String[] parts = line.split("\t", 3); // The event is everything after the second tab
                // Lines with no tab are skipped. A non-number in the second field throws
                // NumberFormatException, which this catch does not handle.
                if (parts.length >= 2) {
                    String key = parts[0];
                    ratings.put(key, Integer.parseInt(parts[1]));
                    if (parts.length == 3) {
                        // Turns the two-character escape written by saveCalendarData back into
                        // real line breaks.
                        events.put(key, parts[2].replace("\\n", "\n")); // Line breaks were saved as \n
                    } else {
                        events.put(key, "");
                    }
                }
            }
        } catch (IOException e) {
            // A missing file or a read error lands here, and the maps keep whatever lines were
            // read before it.
            System.out.println("No previous data found, starting fresh.");
        }
    }

    private void saveCalendarData() {
        // FileWriter truncates the file, so every day that should survive must be written again
        // below.
        try (PrintWriter writer = new PrintWriter(new FileWriter(DATA_FILE))) {
            for (String key : ratings.keySet()) {
                // The shown month's days are written from the widgets next, so skipping them here
                // avoids duplicate lines. events.get cannot be null here because loading pairs
                // every rating key with an event.
                if (!key.startsWith(currentYearMonth + "-")) { // Keep the other months' days as they were loaded
                    writer.println(key + "\t" + ratings.get(key) + "\t" + events.get(key).replace("\n", "\\n"));
                }
            }
            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < 7; j++) {
                    if (ratingComboBoxes[i][j] != null && eventTextAreas[i][j] != null) {
                        // Inverts the grid layout. With a first-day offset of 3, cell (1,2) gives
                        // 1*7+2-3+1 = 7.
                        int day = (i * 7 + j) - currentYearMonth.atDay(1).getDayOfWeek().getValue() % 7 + 1;
                        if (day > 0 && day <= currentYearMonth.lengthOfMonth()) { // Prevent saving empty days
                            String key = currentYearMonth.toString() + "-" + day;
                            // The cast holds because the box only offers Integer items.
                            int rating = (Integer) ratingComboBoxes[i][j].getSelectedItem();
                            String event = eventTextAreas[i][j].getText().replace("\n", "\\n"); // Keep line breaks on the day's line
                            writer.println(key + "\t" + rating + "\t" + event);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears only the shown month's widgets. Because the maps are emptied before saving, the file
     * ends up holding just this month's zeroed days, and lines for other months are dropped.
     */
    private void resetCalendar() {
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                if (ratingComboBoxes[i][j] != null) {
                    ratingComboBoxes[i][j].setSelectedIndex(0); // Reset ratings
                }
                if (eventTextAreas[i][j] != null) {
                    eventTextAreas[i][j].setText(""); // Clear events
                }
            }
        }
        events.clear();
        ratings.clear();
        saveCalendarData(); // Reflect reset in data file
    }

    private void checkForDisorders() {
        int lowRatingCount = 0;
        int consecutiveLow = 0;
        int consecutiveHigh = 0;
        int consecutiveLowest = 0;
        int consecutiveHighest = 0;
        boolean potentialBipolar = false;
        int hypersomnolenceCount = 0;
        int narcolepsyCount = 0;
        // With the !isBefore and !isAfter test below, the window is 15 days long, from 14 days ago
        // through today. Only days of the shown month are looked at.
        LocalDate startDate = today.minusDays(14); // Two weeks ago
        List<String> detectedDisorders = new ArrayList<>();

        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                if (ratingComboBoxes[i][j] != null) {
                    int day = (i * 7 + j) - currentYearMonth.atDay(1).getDayOfWeek().getValue() % 7 + 1;
                    if (day > 0 && day <= currentYearMonth.lengthOfMonth()) {
                        LocalDate date = currentYearMonth.atDay(day);
                        if (!date.isBefore(startDate) && !date.isAfter(today)) {
                            Integer rating = (Integer) ratingComboBoxes[i][j].getSelectedItem();
                            String event = eventTextAreas[i][j].getText().toLowerCase();

                            // Low means 1 or 2. A rating of 0 falls to the else branch and breaks
                            // both runs.
                            if (rating != null && rating > 0 && rating < 3) { // Low rating condition
                                lowRatingCount++;
                                consecutiveLow++;
                                consecutiveHigh = 0; // Reset High count
                                // Keeps the longest run so far. Ratings 2,1,2,1,1 in a row raise
                                // consecutiveLowest to 5.
                                if (consecutiveLow > consecutiveLowest) {
                                    consecutiveLowest = consecutiveLow;
                                }
                                System.out.println("the consecutive lowest is " + consecutiveLowest);
                            } else if (rating != null && rating > 7) {
                                consecutiveHigh++;
                                consecutiveLow = 0; // Reset consecutive lows
                                if (consecutiveHigh > consecutiveHighest) {
                                    consecutiveHighest = consecutiveHigh;
                                }
                                System.out.println("the consecutive highest is " + consecutiveHighest);

                            } else { // A neutral or unrated day ends both runs
                                consecutiveLow = 0;
                                consecutiveHigh = 0;
                            }

                            // Checked after every day and never set back, so once both longest
                            // runs reach 5, in either order, the flag stays true.
                            if (consecutiveLowest >= 5 && consecutiveHighest >= 5) {
                                potentialBipolar = true;
                            }

                            if (event.contains("sleepy") || event.contains("sleepiness")) {
                                hypersomnolenceCount++;
                            }
                            // Counts days that mention sleep or slept but neither sleepy nor
                            // sleepiness, so one day adds to at most one of the two word counts.
                            if ((event.contains("sleep") || event.contains("slept")) && !(event.contains("sleepy") || event.contains("sleepiness"))) {
                                narcolepsyCount++;
                            }
                        }
                    }
                }
            }
        }

        // Counts low days anywhere in the window, not only consecutive ones, so 12 of the at most
        // 15 days must be rated 1 or 2.
        if (lowRatingCount >= 12) {
            detectedDisorders.add("Depression");
            System.out.println("Depression");
        }
        if (potentialBipolar) {
            detectedDisorders.add("Bipolar Disorder");
            System.out.println("BPD");
        }
        if (hypersomnolenceCount >= 3) {
            detectedDisorders.add("Hypersomnolence Disorder");
            System.out.println("Hypersomnolence Disorder");
        }
        if (narcolepsyCount >= 3) {
            detectedDisorders.add("Narcolepsy");
            System.out.println("Narcolepsy");
        }

        if (!detectedDisorders.isEmpty()) { // Display disorders
            // The dialog is modal, so this call returns only after the user closes it.
            new DisordersDialog(frame, detectedDisorders.toArray(new String[0]));
        } else {
            JOptionPane.showMessageDialog(frame, "No signs of significant disorder detected.");
        }
    }
}
