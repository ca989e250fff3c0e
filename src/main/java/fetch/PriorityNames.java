package fetch;

/**
 * Names of download priorities (1 high, 2 medium, 3 low) for messages.
 */
public final class PriorityNames {
    private PriorityNames() {
    }

    public static String describe(int priority) {
        switch (priority) {
            case 1:
                return "HIGH";
            case 2:
                return "MEDIUM";
            case 3:
                return "LOW";
            default:
                return "UNKNOWN(" + priority + ")";
        }
    }
}
