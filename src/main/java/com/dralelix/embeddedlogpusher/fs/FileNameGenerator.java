package com.dralelix.embeddedlogpusher.fs;

import com.dralelix.embeddedlogpusher.basement.DateReformatter;

import java.io.File;
import java.io.IOException;

public class FileNameGenerator {
  protected final static String FORMAT = "yyyyMMdd-HHmm";

  
  public String getTargetFileName(File sourceFile) throws IOException {
    // Keeps the whole source name, extension included, and only appends .gz.
    return sourceFile.getName() + ".gz";
  }

  
  // The timestamp is the part of the file name between the first and the last dot.
  protected String extractTimestamp(File sourceFile) {
    String retval = sourceFile.getName();
    // Needs at least two dots in the name; with fewer, the start index passes the end index and
    // substring throws.
    retval = retval.substring(retval.indexOf('.') + 1, retval.lastIndexOf('.'));
    retval = DateReformatter.reformat(retval, FORMAT, FORMAT);
    if (!Utils.isTimestampValid(retval)) {
      retval = Utils.adjust(retval);
    }
    return retval;
  }

}
