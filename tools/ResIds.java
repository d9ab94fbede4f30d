/*
 * Both input files are reduced to maps from "type/name" to a value, with every int normalized to a
 * signed decimal string so that R.java and R.txt spellings of the same id compare equal. In
 * "public" mode, styleNames recovers dotted style names from the resource directories, and
 * writePublic then gives each resource in R.txt an id: R.java's id if R.java has one, otherwise
 * the next free id of its type. The "check" mode compares only keys found in both maps, so a
 * resource that only aapt produced is not reported.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build tool that keeps aapt's resource ids equal to the given R.java.
 * "public R.java R.txt DIR RES...": writes DIR/values/public.xml (R.java's id for each resource aapt found,
 * new ones after R.java's last id of their type) and DIR/values/ids.xml (every id as an item).
 * "check R.java R.txt": fails when an id or styleable of aapt's R.txt differs from R.java.
 */
public class ResIds {

  private static final Pattern CLASS = Pattern.compile("class (\\w+)");
  /**
   * Matches "int name=value;" only when there is no space around '='. The value may be hex or
   * signed decimal.
   */
  private static final Pattern INT = Pattern.compile("int (\\w+)=(0x[0-9a-fA-F]+|-?\\d+);");
  private static final Pattern STYLE = Pattern.compile("<style\\s+name=\"([^\"]+)\"");
  private static final Pattern ARRAY = Pattern.compile("int\\[\\] (\\w+)=\\{([^}]*)\\};");

  /**
   * args[0] selects the mode, and any word other than "public" runs the check. args[1] is R.java,
   * args[2] is R.txt, args[3] is the output directory, and the resource directories follow.
   */
  public static void main(String[] args) throws IOException {
    Map<String, String> given = readRJava(Paths.get(args[1]));
    Map<String, String> found = readRTxt(Paths.get(args[2]));
    if (args[0].equals("public")) {
      Map<String, String> styles = new TreeMap<>();
      for (int i = 4; i < args.length; i++) {
        styleNames(Paths.get(args[i]), styles);
      }
      writePublic(given, found, styles, Paths.get(args[3], "values"));
    } else {
      List<String> wrong = new ArrayList<>();
      for (Map.Entry<String, String> e : found.entrySet()) {
        String want = given.get(e.getKey());
        if (want != null && !want.equals(e.getValue())) {
          wrong.add(e.getKey() + ": R.java " + want + ", aapt " + e.getValue());
        }
      }
      if (!wrong.isEmpty()) {
        wrong.forEach(System.err::println);
        System.exit(1);
      }
      System.out.println("resource ids match R.java (" + found.size() + " entries)");
    }
  }

  /** "type/name" to the value, an int as a decimal string, an int[] as "a,b,c". */
  static Map<String, String> readRJava(Path path) throws IOException {
    Map<String, String> map = new LinkedHashMap<>();
    // Holds the name of the class that was declared last, so "class string" prefixes the following
    // fields with "string/". The outer class R also matches and sets the prefix to "R" until the
    // first nested class.
    String type = null;
    for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
      Matcher m = CLASS.matcher(line);
      if (m.find()) {
        type = m.group(1);
        continue;
      }
      m = INT.matcher(line);
      Matcher a = ARRAY.matcher(line);
      if (a.find()) {
        StringBuilder sb = new StringBuilder();
        for (String v : a.group(2).split(",")) {
          if (!v.trim().isEmpty()) {
            // Values are decoded as long and then cut to int, so 0x80000000 becomes -2147483648,
            // as the int field itself would hold it.
            sb.append(sb.length() == 0 ? "" : ",").append(Long.decode(v.trim()).intValue());
          }
        }
        map.put(type + "/" + a.group(1), sb.toString());
      } else if (m.find()) {
        map.put(type + "/" + m.group(1), String.valueOf(Long.decode(m.group(2)).intValue()));
      }
    }
    return map;
  }

  /** aapt's R.txt: "int type name 0x7f..." and "int[] styleable name { 0x.., 0x.. }". */
  static Map<String, String> readRTxt(Path path) throws IOException {
    Map<String, String> map = new LinkedHashMap<>();
    for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
      // Splitting into at most four fields keeps an array body together, so "int[] styleable Foo {
      // 0x1, 0x2 }" gives "{ 0x1, 0x2 }" as p[3]. Lines with fewer fields, such as blank ones, are
      // skipped.
      String[] p = line.trim().split("\\s+", 4);
      if (p.length < 4) {
        continue;
      }
      if (p[0].equals("int[]")) {
        StringBuilder sb = new StringBuilder();
        // Dropping braces and whitespace turns "{ 0x1, 0x2 }" into "0x1,0x2", which is stored as
        // "1,2" to match readRJava.
        for (String v : p[3].replaceAll("[{}\\s]", "").split(",")) {
          if (!v.isEmpty()) {
            sb.append(sb.length() == 0 ? "" : ",").append(Long.decode(v).intValue());
          }
        }
        map.put(p[1] + "/" + p[2], sb.toString());
      } else {
        map.put(p[1] + "/" + p[2], String.valueOf(Long.decode(p[3]).intValue()));
      }
    }
    return map;
  }

  /** R.txt writes a style "A.B" as A_B; public.xml needs the name as the values files give it. */
  static void styleNames(Path resDir, Map<String, String> into) throws IOException {
    try (java.util.stream.Stream<Path> files = Files.walk(resDir)) {
      // The cast lets the stream's iterator serve a for-each, while try-with-resources still
      // closes the walk.
      for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".xml"))::iterator) {
        Matcher m = STYLE.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        while (m.find()) {
          // For example, "Theme.App" is stored under "Theme_App". If the same name appears again
          // in a later file, it overwrites the earlier entry with the same value.
          into.put(m.group(1).replace('.', '_'), m.group(1));
        }
      }
    }
  }

  static void writePublic(Map<String, String> given, Map<String, String> found,
      Map<String, String> styles, Path dir) throws IOException {
    Map<String, Integer> typeIds = new TreeMap<>();
    Map<String, Integer> next = new TreeMap<>();
    for (Map.Entry<String, String> e : given.entrySet()) {
      String type = e.getKey().split("/")[0];
      // Styleable values are lists such as "1,2", which parseInt would reject, and they get no
      // public entry.
      if (type.equals("styleable")) {
        continue;
      }
      int id = Integer.parseInt(e.getValue());
      // The upper half of the id is its package and type, so 0x7f0c0003 gives 0x7f0c. If a type
      // has several ids, the last one read decides.
      typeIds.put(type, id >>> 16);
      // Keeps one past the highest id of each type, so new resources never reuse an id from
      // R.java.
      next.merge(type, id + 1, Math::max);
    }
    // With no ids from R.java, this starts at 0x7f00, so the first new type gets 0x7f01.
    int lastType = typeIds.values().stream().max(Integer::compare).orElse(0x7f00);
    Files.createDirectories(dir);
    try (PrintWriter pub = new PrintWriter(Files.newBufferedWriter(dir.resolve("public.xml")));
        PrintWriter ids = new PrintWriter(Files.newBufferedWriter(dir.resolve("ids.xml")))) {
      pub.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>");
      ids.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>");
      for (String key : found.keySet()) {
        String[] tn = key.split("/");
        if (tn[0].equals("styleable")) {
          continue;
        }
        String value = given.get(key);
        int id;
        if (value != null) {
          id = Integer.parseInt(value);
        } else {
          if (!typeIds.containsKey(tn[0])) {
            // A type that R.java lacks gets the next prefix after the highest one. For example,
            // after 0x7f0c its ids start at 0x7f0d0000.
            typeIds.put(tn[0], ++lastType);
            next.put(tn[0], lastType << 16);
          }
          // New resources of a known type are numbered after R.java's highest id of that type, in
          // the order R.txt lists them.
          id = next.get(tn[0]);
          next.put(tn[0], id + 1);
        }
        // R.txt gives styles with underscores, so the dotted name is restored where styleNames saw
        // it. Otherwise the name is kept as written.
        String name = tn[0].equals("style") ? styles.getOrDefault(tn[1], tn[1]) : tn[1];
        pub.printf("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />%n", tn[0], name, id);
        if (tn[0].equals("id")) {
          ids.printf("  <item type=\"id\" name=\"%s\" />%n", tn[1]);
        }
      }
      pub.println("</resources>");
      ids.println("</resources>");
    }
  }
}
