/*
 * Command-line timing run that builds a LavaFileEventPersister for a namespace, imports a schema
 * from a jar and processes a delimited data file, then prints the row count, elapsed seconds and
 * rows per second. Optional arguments replace the static data-file and jar paths and set the pause
 * settings. Delimiters, the option and the schema are set on the persister before processFile
 * runs, and it is closed once timing ends.
 */
package com.selberix.xep.test;

import com.selberix.xep.stream.lava.LavaFileEventPersister;

public class Lava {

  static String extension = "NATS";
  static String username = "_SYSTEM";
  static String password = "SYS";
  static String jarFileName = "C:\\perforce\\Users\\SampleUser\\XEPTest\\dist\\XEPTest.jar";
  static String dataFileName = "C:\\perforce\\Users\\SampleUser\\XEP\\testdata\\Lava\\ColorDataArchive.DBK.2006-09-12.txt";
  
  public static void main(String[] args) throws Exception {
    if (args.length == 1 && args[0].equalsIgnoreCase("-help")) {
      System.out.println("Parameters: \r\n  (1) namespace\r\n  (2) data file name\r\n  (3) jar file name\r\n  (4) number of messages to process before pause (defaults to 0 meaning no pause)\r\n  (5) pause (in seconds)\r\n");
      return;
    } else if (args.length < 1) {
      System.out.println("Need at least one parameter - namespace (optional parameters: jarFileName, dataFileName)");
      return; 
    }

    String namespace = args[0];
    
    // Arguments are positional, so giving a jar path also requires giving a data file.
    if (args.length > 1)
      dataFileName = args[1];
    if (args.length > 2)
      jarFileName = args[2];

    int messagesBeforePause = 10000;
    if (args.length > 3)
      messagesBeforePause = Integer.parseInt(args[3]);
    
    int pause = 0;
    if (args.length > 4)
      pause = Integer.parseInt(args[4]);
    
    
    LavaFileEventPersister lava = new LavaFileEventPersister(dataFileName, namespace, username, password, messagesBeforePause, pause);
    lava.setDelimiters("\r\n", "|", "|");
    lava.setOption(LavaFileEventPersister.OPTION_DELETE_EXTENT_ON_IMPORT, 2);
    lava.importSchema(jarFileName);

    int loops = 1;
    long rowCount = 0;
    float secs;
    long start = System.nanoTime();
    // With loops at 1 the file is processed once; rowCount adds each pass's returned count.
    for (int j = 0; j < loops; j++)
      rowCount += lava.processFile();

    // Dividing nanoseconds by 1E09F gives float seconds, for example 2500000000 ns becomes 2.5.
    secs = (System.nanoTime() - start) / 1E09F;
    lava.close();
    System.out.println("\r\nTotal Tuples: " + rowCount);
    System.out.println("Total Time: " + secs);
    System.out.println("Tuples per second: " + rowCount/secs + "\r\n");
  } 
}
