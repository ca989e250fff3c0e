package resource;

/**
 * The configuration in force; current is read and replaced under lock.
 */
public final class ConfigHolder {
    public final Object lock = new Object();
    public ConfigData current;

    public ConfigHolder(ConfigData current) {
        this.current = current;
    }
}
