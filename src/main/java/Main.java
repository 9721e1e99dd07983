/**
 * Starts the program by building the calendar window, which shows itself.
 */
public class Main {
    public static void main(String[] args) {
        new CalendarWithRating();
    }
}
