/*
 * Checked exception carrying a message that reports a configuration problem.
 */
package com.dralelix.embeddedlogpusher.exception;

public class ConfigurationException extends Exception {

    private static final long serialVersionUID = 2203960512683437139L;

    public ConfigurationException(String message) {
        super(message);
    }

}
