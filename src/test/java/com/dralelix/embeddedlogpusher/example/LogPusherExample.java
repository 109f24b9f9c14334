package com.dralelix.embeddedlogpusher.example;

import com.dralelix.embeddedlogpusher.embedded.LogPusherWrapper;

import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;

/**
 * What an embedding program does: configure the log pusher from a properties file, push once, shut down
 */
public class LogPusherExample {

    public static void main(String[] args) throws Exception {
        Properties properties = new Properties();
        // args[0] is the path of a properties file. FileReader decodes it with the platform
        // charset.
        try (Reader reader = new FileReader(args[0])) {
            properties.load(reader);
        }

        LogPusherWrapper logPusher = new LogPusherWrapper();
        logPusher.init(properties);
        logPusher.push();
        // Shut down after pushing, because a push after shutdown does nothing.
        logPusher.shutdown();
    }
}
