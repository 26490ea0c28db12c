package cool.taomu.framework.utils;

public class ByteToSize {
  private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB", "EB"};

  /**
   * A byte count, given as decimal text, as a readable size in steps of 1024, e.g. "1536" gives
   * "1.50 KB". A negative count, such as -1 for an unlimited heap, stays in bytes.
   */
  public static String sizeDescription(String bytes) {
    double size = Long.parseLong(bytes);
    int unit = 0;
    while (size >= 1024 && unit < UNITS.length - 1) {
      size /= 1024;
      unit++;
    }
    return String.format("%.2f %s", size, UNITS[unit]);
  }
}
