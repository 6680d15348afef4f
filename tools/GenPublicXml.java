import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

/**
 * Pins aapt's resource ids to a checked-in R.java (JDK only; run as a source file):
 *   java GenPublicXml.java path/to/R.java src/main/res target/generated-res
 * Writes target/generated-res/values/public.xml with a <public> line for
 *  - every resource that exists in res/ and has a field in R.java: the R.java value;
 *  - every R.id field (ids cost nothing, and this keeps a new @+id off an R.id value);
 *  - every resource in res/ that R.java lacks: a new value past R.java's range for its type (or a new type id
 *    past all of R.java's), so that it can't take the value of an R.java entry whose resource is missing;
 * and values/ids.xml with an <item type="id"> for each id (aapt 1 rejects <public type="id"> for an id that only
 * comes from @+id in a layout). Use it as an overlay: aapt package -S src/main/res -S target/generated-res
 * --auto-add-overlay ...
 */
public class GenPublicXml {
  static final Set<String> FILE_TYPES = Set.of("anim", "animator", "color", "drawable", "font",
      "interpolator", "layout", "menu", "mipmap", "raw", "transition", "xml");
  static final Map<String, String> VALUE_TAGS = Map.ofEntries(Map.entry("string", "string"),
      Map.entry("string-array", "array"), Map.entry("integer-array", "array"), Map.entry("array", "array"),
      Map.entry("color", "color"), Map.entry("dimen", "dimen"), Map.entry("style", "style"),
      Map.entry("bool", "bool"), Map.entry("integer", "integer"), Map.entry("plurals", "plurals"),
      Map.entry("fraction", "fraction"), Map.entry("drawable", "drawable"), Map.entry("attr", "attr"));

  static final Map<String, Set<String>> res = new TreeMap<>(); // type -> resource names as written in res/

  static void add(String type, String name) {
    if (!name.startsWith("android:")) res.computeIfAbsent(type, k -> new TreeSet<>()).add(name);
  }

  public static void main(String[] a) throws Exception {
    // 1. R.java (hex or decimal values): type -> field -> id. styleable is not a resource type.
    Map<String, Map<String, Integer>> r = new HashMap<>();
    Pattern cls = Pattern.compile("class\\s+(\\w+)");
    Pattern fld = Pattern.compile("\\bint\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
    String type = null;
    for (String line : Files.readAllLines(Path.of(a[0]))) {
      Matcher m = cls.matcher(line);
      if (m.find()) { type = m.group(1); continue; }
      m = fld.matcher(line);
      if (m.find() && !"styleable".equals(type))
        r.computeIfAbsent(type, k -> new HashMap<>()).put(m.group(1), Integer.decode(m.group(2)));
    }
    // 2. What res/ defines: files by folder, values by tag, ids from @+id/ anywhere.
    Pattern plusId = Pattern.compile("@\\+id/([\\w.]+)");
    List<Path> files;
    try (Stream<Path> s = Files.walk(Path.of(a[1]))) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
    for (Path p : files) {
      String dir = p.getParent().getFileName().toString().split("-")[0], file = p.getFileName().toString();
      if (file.startsWith(".")) continue;
      if (dir.equals("values")) values(p);
      else if (FILE_TYPES.contains(dir)) add(dir, file.contains(".") ? file.substring(0, file.indexOf('.')) : file);
      if (file.endsWith(".xml")) {
        Matcher m = plusId.matcher(Files.readString(p));
        while (m.find()) add("id", m.group(1));
      }
    }
    res.computeIfAbsent("id", k -> new TreeSet<>()).addAll(r.getOrDefault("id", Map.of()).keySet());
    // 3. Next free value per type past R.java's range, and next free type id.
    Map<String, Integer> next = new HashMap<>();
    int nextType = 1;
    for (var e : r.entrySet())
      for (int id : e.getValue().values()) {
        next.merge(e.getKey(), id + 1, Math::max);
        nextType = Math.max(nextType, ((id >> 16) & 0xff) + 1);
      }
    // 4. Emit.
    String head = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- generated from " + a[0] + "; do not edit -->\n<resources>\n";
    StringBuilder pub = new StringBuilder(head), ids = new StringBuilder(head);
    List<String> fresh = new ArrayList<>();
    int pinned = 0;
    for (var e : res.entrySet())
      for (String name : e.getValue()) {
        Integer id = r.getOrDefault(e.getKey(), Map.of()).get(name.replaceAll("[.:-]", "_")); // style A.B is R.style.A_B
        if (id != null) pinned++;
        else {
          if (!next.containsKey(e.getKey())) next.put(e.getKey(), 0x7f000000 | (nextType++ << 16));
          id = next.merge(e.getKey(), 1, Integer::sum) - 1;
          fresh.add(String.format("%s/%s=0x%08x", e.getKey(), name, id));
        }
        pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", e.getKey(), name, id));
        if (e.getKey().equals("id")) ids.append(String.format("  <item type=\"id\" name=\"%s\"/>%n", name));
      }
    Path out = Path.of(a[2], "values");
    Files.createDirectories(out);
    Files.writeString(out.resolve("public.xml"), pub + "</resources>\n");
    Files.writeString(out.resolve("ids.xml"), ids + "</resources>\n");
    System.out.printf("GenPublicXml: %d resources pinned to %s%n", pinned, a[0]);
    if (!fresh.isEmpty()) System.out.println("GenPublicXml: not in R.java, given new ids: " + fresh);
  }

  static void values(Path p) throws Exception {
    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(p.toFile()).getDocumentElement();
    for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (!(n instanceof Element)) continue;
      Element el = (Element) n;
      String tag = el.getTagName(), name = el.getAttribute("name");
      if (tag.equals("item") && !el.getAttribute("type").isEmpty()) add(el.getAttribute("type"), name);
      else if (VALUE_TAGS.containsKey(tag)) add(VALUE_TAGS.get(tag), name);
      if (tag.equals("declare-styleable")) {
        NodeList attrs = el.getElementsByTagName("attr");
        for (int i = 0; i < attrs.getLength(); i++) add("attr", ((Element) attrs.item(i)).getAttribute("name"));
      }
      if (tag.equals("declare-styleable") || tag.equals("attr")) { // aapt 1 makes an id of each <enum>/<flag> name
        NodeList kids = el.getElementsByTagName("*");
        for (int i = 0; i < kids.getLength(); i++) {
          Element k = (Element) kids.item(i);
          if (k.getTagName().equals("enum") || k.getTagName().equals("flag")) add("id", k.getAttribute("name"));
        }
      }
    }
  }
}
