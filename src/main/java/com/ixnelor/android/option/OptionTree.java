/*
 * Loads, edits and saves a tree of option groups and value options stored as XML. Loading starts
 * at parseRoot, which copies the root "group" element's attributes onto a root made by createRoot
 * and then recurses through readChildren; that step also writes embedded tubiao and bianhao
 * payloads into LabelCache. exportXml reverses this through writeResources and writeNode. Only the
 * root from createRoot holds the id index and the undo/redo stacks, and every other node reaches
 * them through getStyle(), so insertions, moves and undo/redo keep index and history in step.
 * setListener must run on the root before any change is pushed, because it is what allocates the
 * stacks.
 */
package com.ixnelor.android.option;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixnelor.android.biaoqian.LabelCache;
import com.ixnelor.android.units.file.SAFFile;
import com.ixnelor.android.units.file.SAFFileInputStream;
import com.ixnelor.android.units.file.SafFileOutputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 选项树接口的默认实现类
 */
public class OptionTree extends BaseOption implements OptionGroup {
    //子选项集合
    private List<OptionItem> childList = new ArrayList<>();
    //子孙节点索引（包括当前节点自身）
    private Map<Long, OptionItem> nodeIndex = null;//NULL表示非根节点
    //撤销/重做堆栈，仅根节点使用
    private List<OptionSlot> undoStack;
    /**
     * In both stacks the newest entry sits at index 0. Both stay null until setListener allocates
     * them, so pushChange, undo, redo and clearHistory must not run before that.
     */
    private List<OptionSlot> redoStack;
    //
    private ChangeListener listener;
    //背景色
    private int bgColor = -1;
    //
    private boolean showCenter = false;
    /**
     * Defaults to true, which matches parseRoot treating a missing soption attribute as shown.
     */
    private boolean optionEnabled = true;
    private boolean showRemark = false;
    /**
     * setCentered, setOptionsShown, setRootHidden and setRemarkShown clear this flag; parseRoot
     * and exportXml set it back to true.
     */
    private boolean saved = false;
    /**
     * When set, listOptions removes the root from the list it returns and renumbers the rest.
     */
    private boolean hideRoot = false;
    //排在当前组之前、序号最接近的子节点
    private OptionItem nearestPrev = null;
    //排在当前组之后、序号最接近的子节点
    private OptionItem nearestNext = null;

    /**
     * style becomes the delegate (parent) through the base constructor. Roots and the detached
     * groups built by createOption pass null here; insertNode later attaches a copy that has a
     * real parent.
     */
    public OptionTree(OptionGroup style, String name, String detail) {
        super(style, name, detail);
    }

    /**
     * Only a root made here gets a node index, seeded with the root itself under its own id. The
     * undo/redo stacks are not created here; setListener creates them.
     */
    public static OptionGroup createRoot(String name, String detail) {
        OptionTree root = new OptionTree(null, name, detail);
        root.nodeIndex = new HashMap<>();
        root.nodeIndex.put(root.getId(), root);
        return root;
    }

    /**
     * Maps the base64 text of an embedded image to the file name that LabelCache.saveImage
     * returned for it. Identical payloads on several nodes, or in later loads, are therefore
     * written to disk only once. Nothing in this class clears the map.
     */
    private static Map<String, String> imageCache = new HashMap<>();
    /**
     * readImage sets imageLoaded after converting at least one embedded image, and sets
     * imageFailed when a conversion throws. loadFromFile resets both before parsing.
     */
    private static boolean imageLoaded = false;
    private static boolean imageFailed = false;

    /**
     * The try-with-resources closes the SAFFileInputStream as soon as the DOM is built, before the
     * tree is assembled from it.
     */
    public static OptionGroup loadFromFile(File file) throws Exception {
        Document doc;
        try (InputStream in = new SAFFileInputStream(file)) {
            doc = parseDocument(in);
        }
        // Reset here so that the check after parsing reflects only the images in this file.
        imageLoaded = false;
        imageFailed = false;
        OptionGroup style = parseRoot(doc.getDocumentElement());
        //旧文件中内嵌的图片已全部转存，重新保存一次
        if (imageLoaded && !imageFailed) {
            style.saveXml(file);
        }
        return style;
    }

    /**
     * The caller's stream is closed in the finally block even when parsing throws. No image
     * rewrite happens here, because there is no file to save back to.
     */
    public static OptionGroup loadFromStream(InputStream fis) throws Exception {
        try {
            return parseRoot(parseDocument(fis).getDocumentElement());
        } finally {
            fis.close();
        }
    }

    /**
     * Under the DOM standard, getAttribute returns "" for an absent attribute. A root whose tag is
     * not "group", or whose extension attribute is anything other than ".xop" (including absent),
     * is therefore rejected with an exception.
     */
    public static OptionGroup parseRoot(Element root) throws Exception {
        String type = root.getAttribute("extension");
        if (!root.getTagName().equals("group") || type != null && !type.equals(".xop")) {
            throw new Exception("无法识别文件格式");
        }
        //1.0.0版本文件中的默认颜色按未设置处理
        boolean isOldVersion = root.getAttribute("version").equals("1.0.0");
        String sdName = root.getAttribute("name");//节点名称
        String desc = root.getAttribute("comment");
        String alignStr = root.getAttribute("ncolor");
        String sepStr = root.getAttribute("ccolor");
        if (desc == null) {
            desc = "";
        }
        String hint = root.getAttribute("link");
        if (hint == null) {
            hint = "";
        }
        OptionGroup style = createRoot(sdName, desc);
        if (alignStr != null && !alignStr.isEmpty()) {
            // A non-numeric ncolor makes Integer.valueOf throw, and that exception leaves
            // parseRoot. Malformed sizes and the line colour below are swallowed instead.
            int align = Integer.valueOf(alignStr);
            // In 1.0.0 files a stored Color.BLACK (-16777216) is treated as unset, so setNameColor
            // is not called. In newer files the same value is applied.
            if (align != Color.BLACK || !isOldVersion) {
                style.setNameColor(align);
            }
        }
        // Same rule for the comment colour, compared against BaseOption.DEFAULT_COLOR instead of
        // black.
        if (sepStr != null && !sepStr.isEmpty()
                && (Integer.valueOf(sepStr).intValue() != BaseOption.DEFAULT_COLOR || !isOldVersion)) {
            style.setCommentColor(Integer.valueOf(sepStr));
        }
        style.setLink(hint);
        String curStr = root.getAttribute("lcolor");
        String curStr2 = root.getAttribute("bgcolor");
        String sCenterStr = root.getAttribute("scenter");
        String sOptionStr = root.getAttribute("soption");
        String sBeizhuStr = root.getAttribute("sbeizhu");
        String sRootStr = root.getAttribute("hideroot");
        String frameStr = root.getAttribute("frame");
        String lineStr = root.getAttribute("line");
        // The frame flag is touched only when the attribute is present; "1" means shown and any
        // other non-empty value means hidden.
        if (frameStr.equals("") == false) {
            style.setFrameShown(frameStr.equals("1"));
        }
        if (lineStr.equals("") == false) {
            style.setLineShown(lineStr.equals("1"));
        }
        readCommonAttrs(root, style);
        style.setCentered(sCenterStr != null && sCenterStr.equals("1"));
        // soption is shown when it is absent, empty or "1"; only an explicit other value such as
        // "0" turns it off.
        style.setOptionsShown(sOptionStr == null || sOptionStr.isEmpty() || sOptionStr.equals("1"));
        style.setRemarkShown(sBeizhuStr != null && sBeizhuStr.equals("1"));
        // sRootStr is never null because getAttribute yields "" for a missing attribute, so an
        // absent hideroot leaves the root visible.
        style.setRootHidden(sRootStr.equals("1"));
        // This runs after setCentered, setOptionsShown, setRemarkShown and setRootHidden, each of
        // which clears saved, so the freshly loaded tree starts out marked as saved.
        style.setSaved(true);
        String posStr = root.getAttribute("linelength");
        String lnElemenStr = root.getAttribute("lineheight");
        // An absent attribute makes Integer.valueOf("") throw NumberFormatException, which is
        // caught, so the node keeps whatever value it already had.
        try {
            style.setLineLength(Integer.valueOf(posStr));
        } catch (Exception e) {
        }
        try {
            style.setLineHeight(Integer.valueOf(lnElemenStr));
        } catch (Exception e) {
        }
        try {
            style.setLineColor(Integer.valueOf(curStr));
        } catch (Exception e) {
        }
        try {
            style.setBackgroundColor(Integer.valueOf(curStr2));
        } catch (Exception e) {
        }
        String imageSize = root.getAttribute("imagesize");
        try {
            style.setImageSize(Integer.valueOf(imageSize));
        } catch (Exception e) {
        }
        // readImage must run after readCommonAttrs. Both set the icon file and the shown flag, and
        // a converted embedded image has to override the tbfile value.
        readImage(root, style);
        readLayoutAttrs(style, root);
        // Nested groups and options are appended in document order, so their sibling positions
        // match the XML order.
        readChildren(root.getChildNodes(), style, isOldVersion);
        return style;
    }

    /**
     * Walks the direct children of one element and dispatches on the tag name; tags it does not
     * recognise are ignored. Each nested group's own children are read before that group's
     * attributes are applied, unlike the root.
     */
    private static void readChildren(NodeList items, OptionGroup style, boolean isOldVersion) {
        for (int i = 0; i < items.getLength(); i++) {
            Node item = items.item(i);
            // Whitespace text and comment nodes between elements are skipped here.
            if (item.getNodeType() == Node.ELEMENT_NODE) {//排除#text等非元素节点
                Element ele = (Element) item;
                if (ele.getTagName().equals("option") == true) {
                    String name = ele.getAttribute("name");
                    String desc = ele.getAttribute("comment");
                    String alignStr = ele.getAttribute("ncolor");
                    String sepStr = ele.getAttribute("ccolor");
                    String curStr = ele.getAttribute("lcolor");
                    String frameStr = ele.getAttribute("frame");
                    String lineStr = ele.getAttribute("line");
                    String hint = ele.getAttribute("link");
                    if (hint == null) {
                        hint = "";
                    }
                    String imageSize = ele.getAttribute("imagesize");
                    // addItem appends, so this option takes the next sibling position. Its value
                    // comes from the nested value element.
                    ValueOption option = style.addItem(name, desc, readValue(ele.getChildNodes()));
                    if (alignStr != null && !alignStr.isEmpty()) {
                        int align = Integer.valueOf(alignStr);
                        if (align != Color.BLACK || !isOldVersion) {
                            option.setNameColor(align);
                        }
                    }
                    if (sepStr != null && !sepStr.isEmpty()
                            && (Integer.valueOf(sepStr).intValue() != BaseOption.DEFAULT_COLOR || !isOldVersion)) {
                        option.setCommentColor(Integer.valueOf(sepStr));
                    }
                    // Unlike the name and comment colours, lcolor is applied even in 1.0.0 files,
                    // and a malformed value throws.
                    if (curStr != null && !curStr.isEmpty()) {
                        option.setLineColor(Integer.valueOf(curStr));
                    }
                    if (frameStr.equals("") == false) {
                        option.setFrameShown(frameStr.equals("1"));
                    }
                    if (lineStr.equals("") == false) {
                        option.setLineShown(lineStr.equals("1"));
                    }
                    option.setLink(hint);
                    try {
                        option.setImageSize(Integer.valueOf(imageSize));
                    } catch (Exception e) {
                    }
                    String posStr = ele.getAttribute("linelength");
                    String lnElemenStr = ele.getAttribute("lineheight");
                    try {
                        option.setLineLength(Integer.valueOf(posStr));
                    } catch (Exception e) {
                    }
                    try {
                        option.setLineHeight(Integer.valueOf(lnElemenStr));
                    } catch (Exception e) {
                    }
                    readCommonAttrs(ele, option);
                    readLayoutAttrs(option, ele);
                    // Called last so that a converted inline image replaces the tbfile name set by
                    // readCommonAttrs.
                    readImage(ele, option);
                } else if (ele.getTagName().equals("group") == true) {
                    String name = ele.getAttribute("name");
                    String desc = ele.getAttribute("comment");
                    String alignStr = ele.getAttribute("ncolor");
                    String sepStr = ele.getAttribute("ccolor");
                    String curStr = ele.getAttribute("lcolor");
                    String hint = ele.getAttribute("link");
                    String frameStr = ele.getAttribute("frame");
                    String lineStr = ele.getAttribute("line");
                    if (hint == null) {
                        hint = "";
                    }
                    String imageSize = ele.getAttribute("imagesize");
                    // createOption returns the copy that insertNode actually attached, so later
                    // settings and children land on the node that is in the tree. The recursion
                    // below goes as deep as the XML nesting.
                    OptionGroup style0 = style.createOption(name, desc);
                    readChildren(ele.getChildNodes(), style0, isOldVersion);
                    if (alignStr != null && !alignStr.isEmpty()) {
                        int align = Integer.valueOf(alignStr);
                        if (align != Color.BLACK || !isOldVersion) {
                            style0.setNameColor(align);
                        }
                    }
                    if (sepStr != null && !sepStr.isEmpty()
                            && (Integer.valueOf(sepStr).intValue() != BaseOption.DEFAULT_COLOR || !isOldVersion)) {
                        style0.setCommentColor(Integer.valueOf(sepStr));
                    }
                    if (curStr != null && !curStr.isEmpty()) {
                        style0.setLineColor(Integer.valueOf(curStr));
                    }
                    try {
                        style0.setImageSize(Integer.valueOf(imageSize));
                    } catch (Exception e) {
                    }
                    if (frameStr.equals("") == false) {
                        style0.setFrameShown(frameStr.equals("1"));
                    }
                    if (lineStr.equals("") == false) {
                        style0.setLineShown(lineStr.equals("1"));
                    }
                    String posStr = ele.getAttribute("linelength");
                    String lnElemenStr = ele.getAttribute("lineheight");
                    try {
                        style0.setLineLength(Integer.valueOf(posStr));
                    } catch (Exception e) {
                    }
                    try {
                        style0.setLineHeight(Integer.valueOf(lnElemenStr));
                    } catch (Exception e) {
                    }
                    readCommonAttrs(ele, style0);
                    readLayoutAttrs(style0, ele);
                    readImage(ele, style0);
                    style0.setLink(hint);
                } else if (ele.getTagName().equals("tubiao") == true) {
                    String textFile = ele.getAttribute("name");
                    String base64 = ele.getAttribute("data");
                    // The name is resolved against the image directory, and only names whose
                    // canonical path stays inside that directory are written. saveImageIfAbsent is
                    // used, so a file that already exists under that name is kept.
                    if (isWithinDir(LabelCache.getImageDir(), textFile)) {
                        LabelCache.saveImageIfAbsent(textFile, base64);
                    }
                } else if (ele.getTagName().equals("bianhao") == true) {
                    String textFile = ele.getAttribute("name");
                    String content = ele.getAttribute("data");
                    // Same containment check, against the text directory, for bianhao payloads.
                    if (isWithinDir(LabelCache.getTextDir(), textFile)) {
                        LabelCache.saveTextIfAbsent(textFile, content);
                    }
                }
            }
        }
    }

    //判断目录下的文件名解析后仍位于该目录内
    private static boolean isWithinDir(String dir, String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir + name).getCanonicalPath();
            // The separator is appended so that a sibling such as "/a/img2/x" cannot pass the
            // prefix test against the base "/a/img".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    //旧格式中内嵌的图片数据，转存为图片文件
    private static void readImage(Element ele, OptionItem option) {
        try {
            String bs = ele.getAttribute("image");
            if (bs != null && !bs.trim().isEmpty()) {//base64数据
                String fine = imageCache.get(bs);
                if (fine == null) {
                    fine = LabelCache.saveImage(null, LabelCache.decodeBase64(bs));
                    imageCache.put(bs, fine);
                }
                option.setIconShown(true);
                option.setIconFile(fine);
                imageLoaded = true;
            }
        } catch (Exception e) {
            imageFailed = true;
        }
    }

    /**
     * Writes each child's current list position through setWidth. It has to run after every
     * insertion, removal or move so that the stored positions match childList.
     */
    private void reindexChildren() {
        int i = 0;
        for (OptionItem child : childList) {
            child.setWidth(i);
            i++;
        }
    }

    /**
     * Inverse of writeCommonAttrs. stubiao counts as shown when absent, empty or "1"; sbianhao
     * counts only when it is exactly "1". Missing file names become "".
     */
    private static void readCommonAttrs(Element ele, OptionItem option) {
        String sdDescription = ele.getAttribute("stubiao");
        String eqValue = ele.getAttribute("sbianhao");
        String hasIcon = ele.getAttribute("tbfile");
        String hasMark2 = ele.getAttribute("bhfiel");
        option.setIconShown(sdDescription == null || sdDescription.isEmpty() || sdDescription.equals("1"));
        option.setNumberingShown(eqValue != null && eqValue.equals("1"));
        option.setIconFile(hasIcon == null ? "" : hasIcon);
        option.setNumberingFile(hasMark2 == null ? "" : hasMark2);
    }

    /**
     * Starts from an empty untyped value and replaces it for every "value" child, so the last such
     * child wins. Only the first child node's text is read, so an empty value element yields "".
     * The type attribute holds the name that writeNode writes from type().name().
     */
    private static OptionValue readValue(NodeList refs) {
        TypedOptionValue value = new TypedOptionValue("");
        for (int i = 0; i < refs.getLength(); i++) {
            Node ref = refs.item(i);
            if (ref.getNodeType() == Node.ELEMENT_NODE) {
                Element ele = (Element) ref;
                String text = "";
                if (ele.getFirstChild() != null) {
                    text = ele.getFirstChild().getNodeValue();
                }
                if (ele.getTagName().equals("value")) {
                    XHValueType type = XHValueType.valueOf(ele.getAttribute("type"));
                    value = new TypedOptionValue(type, text);
                }
            }
        }
        return value;
    }

    /**
     * Inverse of writeLayoutAttrs. The sizes default to 15 (ns) and 10 (cs) when absent or
     * malformed. Each flag is true only for "1", which matches the writer emitting only the flags
     * that are set.
     */
    private static void readLayoutAttrs(OptionItem option, Element ele) {
        int ns = 15;
        try {
            ns = Integer.valueOf(ele.getAttribute("ns"));
        } catch (Exception e) {
        }
        String nc = ele.getAttribute("nc");
        boolean isNC = (nc != null && nc.equals("1"));
        String nx = ele.getAttribute("nx");
        boolean isNX = (nx != null && nx.equals("1"));
        String nl = ele.getAttribute("nl");
        boolean isNL = (nl != null && nl.equals("1"));
        String nd = ele.getAttribute("nd");
        boolean isND = (nd != null && nd.equals("1"));
        option.configure(ns, isNC, isNX, isNL, isND);
        //
        int cs = 10;
        try {
            cs = Integer.valueOf(ele.getAttribute("cs"));
        } catch (Exception e) {
        }
        String cc = ele.getAttribute("cc");
        boolean isCC = (cc != null && cc.equals("1"));
        String cx = ele.getAttribute("cx");
        boolean isCX = (cx != null && cx.equals("1"));
        String cl = ele.getAttribute("cl");
        boolean isCL = (cl != null && cl.equals("1"));
        String cd = ele.getAttribute("cd");
        boolean isCD = (cd != null && cd.equals("1"));
        option.applyStyle(cs, isCC, isCX, isCL, isCD);
    }

    /**
     * Uses a factory with its default settings. The stream is not closed here; loadFromFile and
     * loadFromStream close it.
     */
    static Document parseDocument(InputStream fis) throws IOException,
            ParserConfigurationException, SAXException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        InputSource in = new InputSource(fis);

        return builder.parse(in);
    }

    /**
     * When isNew is true, every referenced image whose bitmap can be loaded is embedded as a
     * base64 tubiao element, and images that fail to load are skipped. bianhao text is always
     * embedded. These elements are appended before writeNode adds the nodes, so readChildren meets
     * them first.
     */
    static void writeResources(Document doc, Element root, OptionGroup root0, boolean isNew) {
        if (isNew == true) {
            //内嵌图标数据
            Set<String> categories = root0.getIconFiles();
            for (String category : categories) {
                Bitmap bmp_en = LabelCache.getBitmap(category, true);
                if (bmp_en != null) {
                    String base64 = LabelCache.encodeBitmap(bmp_en);
                    Element item = doc.createElement("tubiao");
                    item.setAttribute("name", category);
                    item.setAttribute("data", base64);
                    root.appendChild(item);
                }
            }
        }
        // The names come sorted and without duplicates, with empty and "0000"-prefixed names
        // excluded.
        Set<String> names = root0.getNumberingFiles();
        for (String name : names) {
            Element item = doc.createElement("bianhao");
            item.setAttribute("name", name);
            item.setAttribute("data", LabelCache.getText(name));
            root.appendChild(item);
        }
    }

    /**
     * Always writes both flags as "0" or "1", together with both file names; readCommonAttrs reads
     * them back.
     */
    private static void writeCommonAttrs(Element ele, OptionItem option) {
        ele.setAttribute("stubiao", option.isIconShown() ? "1" : "0");
        ele.setAttribute("sbianhao", option.isNumberingShown() ? "1" : "0");
        ele.setAttribute("tbfile", option.getIconFile());
        ele.setAttribute("bhfiel", option.getNumberingFile());
    }

    /**
     * The sizes are always written, but each flag only when it is true; on reload an absent flag
     * reads as false. The pairs are nc for isOpen, nx for isLocked, nl for isSelectedFlag and nd
     * for isExpanded, then cc for isLoaded, cx for isHidden, cl for isMultiline and cd for
     * isPressed.
     */
    private static void writeLayoutAttrs(OptionItem option, Element ele) {
        ele.setAttribute("ns", String.valueOf(option.getTitleSize()));
        if (option.isOpen()) {
            ele.setAttribute("nc", "1");
        }
        if (option.isLocked()) {
            ele.setAttribute("nx", "1");
        }
        if (option.isSelectedFlag()) {
            ele.setAttribute("nl", "1");
        }
        if (option.isExpanded()) {
            ele.setAttribute("nd", "1");
        }
        ele.setAttribute("cs", String.valueOf(option.getSubtitleSize()));
        if (option.isLoaded()) {
            ele.setAttribute("cc", "1");
        }
        if (option.isHidden()) {
            ele.setAttribute("cx", "1");
        }
        if (option.isMultiline()) {
            ele.setAttribute("cl", "1");
        }
        if (option.isPressed()) {
            ele.setAttribute("cd", "1");
        }
    }

    /**
     * Fills parent with this group's attributes and then appends one element per child, in
     * childArray order. A null getOwn* value means the node has no value of its own, so the
     * attribute is omitted and the setter is never called on reload.
     */
    static void writeNode(Document doc, Element parent, OptionGroup option) {
        parent.setAttribute("name", option.name());
        parent.setAttribute("comment", option.getDetail());
        parent.setAttribute("link", option.getLink());
        parent.setAttribute("imagesize", String.valueOf(option.getImageSize()));
        if (option.getOwnLineLength() != null) {
            parent.setAttribute("linelength", String.valueOf(option.getOwnLineLength()));
        }
        if (option.getOwnLineHeight() != null) {
            parent.setAttribute("lineheight", String.valueOf(option.getOwnLineHeight()));
        }
        writeCommonAttrs(parent, option);
        if (option.getOwnNameColor() != null) {
            parent.setAttribute("ncolor", String.valueOf(option.getOwnNameColor()));
        }
        if (option.getOwnCommentColor() != null) {
            parent.setAttribute("ccolor", String.valueOf(option.getOwnCommentColor()));
        }
        if (option.getOwnLineColor() != null) {
            parent.setAttribute("lcolor", String.valueOf(option.getOwnLineColor()));
        }
        if (option.getOwnFrameShown() != null) {
            parent.setAttribute("frame", option.getOwnFrameShown() == true ? "1" : "0");
        }
        if (option.getOwnLineShown() != null) {
            parent.setAttribute("line", option.getOwnLineShown() == true ? "1" : "0");
        }
        writeLayoutAttrs(option, parent);
        OptionItem[] options = option.childArray();
        for (OptionItem option0 : options) {
            // Groups get a new "group" element and recurse. Every other child is cast to
            // ValueOption, so a child that is neither would throw here.
            if (option0 instanceof OptionGroup) {
                Element group = doc.createElement("group");
                parent.appendChild(group);
                writeNode(doc, group, (OptionGroup) option0);
            } else {
                ValueOption option1 = (ValueOption) option0;
                Element item = doc.createElement("option");
                item.setAttribute("name", option1.name());
                item.setAttribute("comment", option1.getDetail());
                item.setAttribute("link", option1.getLink());
                item.setAttribute("imagesize", String.valueOf(option1.getImageSize()));
                if (option1.getOwnLineLength() != null) {
                    item.setAttribute("linelength", String.valueOf(option1.getOwnLineLength()));
                }
                if (option1.getOwnLineHeight() != null) {
                    item.setAttribute("lineheight", String.valueOf(option1.getOwnLineHeight()));
                }
                writeCommonAttrs(item, option1);
                if (option1.getOwnNameColor() != null) {
                    item.setAttribute("ncolor", String.valueOf(option1.getOwnNameColor()));
                }
                if (option1.getOwnCommentColor() != null) {
                    item.setAttribute("ccolor", String.valueOf(option1.getOwnCommentColor()));
                }
                if (option1.getOwnLineColor() != null) {
                    item.setAttribute("lcolor", String.valueOf(option1.getOwnLineColor()));
                }
                if (option1.getOwnFrameShown() != null) {
                    item.setAttribute("frame", option1.getOwnFrameShown() == true ? "1" : "0");
                }
                if (option1.getOwnLineShown() != null) {
                    item.setAttribute("line", option1.getOwnLineShown() == true ? "1" : "0");
                }
                writeLayoutAttrs(option1, item);
                // The value is stored as a nested "value" element carrying the type name and the
                // text, which readValue turns back into a TypedOptionValue.
                OptionValue value = option1.value();
                Element value2 = doc.createElement("value");
                value2.setAttribute("type", value.type().name());
                value2.setTextContent(value.asString());
                item.appendChild(value2);
                parent.appendChild(item);
            }
        }
    }

    /**
     * Writes indented, standalone XML in the given encoding. The output stream is closed even if
     * the transform throws.
     */
    static void saveDocument(Document doc, File saf, String encoding) throws IOException, TransformerException {
        try (OutputStream fos = new SafFileOutputStream(saf)) {
            Transformer trans = TransformerFactory.newInstance().newTransformer();
            trans.setOutputProperty(OutputKeys.INDENT, "yes");
            trans.setOutputProperty(OutputKeys.STANDALONE, "yes");
            trans.setOutputProperty(OutputKeys.METHOD, "xml");
            trans.setOutputProperty(OutputKeys.ENCODING, encoding);
            trans.transform(new DOMSource(doc), new StreamResult(fos));
        }
    }

    /**
     * Clears expanded on every descendant of option, though not on option itself. listOptions
     * calls this so that collectLayout can set the flag afresh.
     */
    private void clearFlags(OptionGroup option) {
        for (OptionItem option0 : option.childArray()) {
            ((BaseOption) option0).expanded = false;
            if (option0 instanceof OptionGroup) {
                clearFlags((OptionGroup) option0);
            }
        }
    }

    /**
     * Adds group and all of its descendants to the root index. insertNode needs this because
     * withDelegate produces new child instances that would otherwise be missing from the index.
     */
    private void registerNodes(OptionGroup group) {
        getNodeIndex().put(group.getId(), group);
        for (OptionItem option : group.childArray()) {
            if (option instanceof OptionGroup) {
                registerNodes((OptionGroup) option);
            } else {
                getNodeIndex().put(option.getId(), option);
            }
        }
    }

    /**
     * null resets the link. Otherwise the candidate replaces the current one only if its order is
     * strictly closer to this group's order. Example: this order 10 and current order 4 give
     * distance 6; a candidate at order 7 gives distance 3, so it replaces the current one, while
     * an equal distance keeps the existing link.
     */
    private void updateNearestPrev(OptionItem nearestPrev0) {
        if (nearestPrev0 == null) {
            this.nearestPrev = null;
        } else if (nearestPrev != null) {
            int d1 = Math.abs(this.getOrder() - this.nearestPrev.getOrder());
            int d2 = Math.abs(this.getOrder() - nearestPrev0.getOrder());
            if (d2 < d1) {
                this.nearestPrev = nearestPrev0;
            }
        } else {
            this.nearestPrev = nearestPrev0;
        }
    }

    /**
     * Same rule as updateNearestPrev, for the closest child ordered after this group.
     */
    private void updateNearestNext(OptionItem nearestNext0) {
        if (nearestNext0 == null) {
            this.nearestNext = null;
        } else if (nearestNext != null) {
            int d1 = Math.abs(this.getOrder() - this.nearestNext.getOrder());
            int d2 = Math.abs(this.getOrder() - nearestNext0.getOrder());
            if (d2 < d1) {
                this.nearestNext = nearestNext0;
            }
        } else {
            this.nearestNext = nearestNext0;
        }
    }

    @Override
    public OptionItem copyOption() {
        BaseOption v = new OptionTree(getDelegate(), name(), getDetail());
        v.copyFrom(this);
        return v;
    }

    @Override
    public OptionItem withDelegate(OptionGroup style) {
        OptionTree v = new OptionTree(style, title, description);
        v.copyFrom(this);
        for (OptionItem child : childList) {
            OptionItem item = child.withDelegate(v);
            v.childList.add(item);
            item.setWidth(v.childList.size() - 1);
        }
        return v;
    }

    @Override
    public void setEnabled(boolean visible2) {
        this.visible = visible2;
        for (OptionItem child : childList) {
            if (child instanceof OptionGroup) {
                child.setEnabled(visible2);
            }
        }
    }

    @Override
    public List<OptionItem> listOptions(boolean allPages, boolean me) {
        clearFlags(getStyle());
        List<OptionItem> items0;
        if (allPages == false) {
            items0 = collectShown(this, me);
        } else {
            items0 = collectLayout(this, me, new ArrayList<Integer>());
            // Iterates over an array snapshot, because removing from items0 while iterating that
            // list directly would throw ConcurrentModificationException.
            for (OptionItem item : items0.toArray(new OptionItem[0])) {
                if (!item.isShow()) {
                    items0.remove(item);
                }
            }
        }
        // Old child links and nearest links across this subtree are cleared before being rebuilt
        // below, so links from an earlier call cannot survive.
        for (OptionItem option : getOptions()) {
            ((BaseOption) option).clearChildren();
            if (option instanceof OptionGroup) {
                ((OptionTree) option).updateNearestPrev(null);
                ((OptionTree) option).updateNearestNext(null);
            }
        }
        int j = 0;
        for (OptionItem subOption : items0) {
            ((BaseOption) subOption).setPosition(j);
            if (subOption.isFocusable()) {
                OptionGroup style1 = subOption.getDelegate();
                if (subOption.getDelegate() != null) {
                    OptionItem subnext = subOption.getNext();
                    // Example: an item at j=5 whose next item sits at index 8 gives subList(5,8),
                    // and the items at 6 and 7 get putChild(delegate, item). If the next item sits
                    // at index 2 instead, subList(2,5) skips index 2, so the items at 3 and 4 are
                    // linked.
                    int nextIndex = items0.indexOf(subOption.getNext());
                    int max = Math.max(j, nextIndex);
                    //位于当前节点与其后继之间的节点都关联到当前节点
                    for (OptionItem subOption1 : items0.subList(Math.min(j, nextIndex), max)) {
                        if (subOption != subOption1 && subOption1 != subnext) {
                            ((BaseOption) subOption1).putChild(style1, subOption);
                        }
                    }
                }
            }
            j++;
        }
        for (OptionItem item : getOptions()) {
            if (item.isChecked()) {
                ((BaseOption) item).setPosition(item.getNext().getOrder());
            }
        }
        for (OptionItem option3 : getOptions()) {
            if (option3 instanceof OptionGroup && option3.isVisible()) {
                OptionGroup group = (OptionGroup) option3;
                // Nearest links are computed only for groups that have children but no checked
                // child. When me is false, value option children are ignored, and children with
                // the same order as the group are never linked.
                if (group.getPreviousOption() == null && !(group.childArray().length == 0)) {
                    for (OptionItem option6 : group.childArray()) {
                        if ((me == true || !(option6 instanceof ValueOption)) && option6.isFocusable()) {
                            if (option6.getOrder() < option3.getOrder()) {
                                ((OptionTree) option3).updateNearestPrev(option6);
                            } else if (option6.getOrder() > option3.getOrder()) {
                                ((OptionTree) option3).updateNearestNext(option6);
                            }
                        }
                    }
                }
            }
        }
        // Removing the root leaves a gap at its index, so the remaining items are renumbered from
        // 0 to keep positions contiguous.
        if (getStyle().isRootHidden() == true) {//隐藏根节点时移除根节点并重新编号
            items0.remove(getStyle());
            int i = 0;
            for (OptionItem item1 : items0) {
                ((BaseOption) item1).setPosition(i);
                i++;
            }
        }
        return items0;
    }

    //按布局顺序收集节点，组节点插在其子节点分隔位置中最靠近中间的一处
    private List<OptionItem> collectLayout(OptionGroup style, boolean me, List<Integer> containsList) {
        List<OptionItem> items0 = new ArrayList<OptionItem>();
        List<Integer> containsList1 = new ArrayList<Integer>();
        List<Integer> containsList2 = new ArrayList<Integer>();
        OptionItem[] options = style.childArray();
        int nGroupCount = 0;
        for (OptionItem option : options) {
            if (option instanceof OptionGroup) {
                nGroupCount++;
            }
        }
        options = style.childArray();
        for (OptionItem option : options) {
            // When me is true, an only child is marked expanded. When me is false, a group child
            // is marked expanded when it is the only group among its siblings.
            if (me == true) {
                if (style.childArray().length == 1) {
                    ((BaseOption) option).expanded = true;
                }
            } else if (option instanceof OptionGroup && nGroupCount == 1) {
                ((BaseOption) option).expanded = true;
            }
            if (option instanceof OptionGroup) {
                for (OptionItem subOption1 : collectLayout((OptionGroup) option, me, containsList2)) {
                    items0.add(subOption1);
                }
            } else if (me == true && style.childArray().length != 1) {
                items0.add(option);
            }
            containsList1.add(items0.size());
        }
        if (style.childArray().length == 1) {
            containsList1 = containsList2;
        }
        if (style.isChecked() == false) {
            int front = items0.size() / 2;
            int min = Integer.MAX_VALUE;
            int center = front;
            for (Integer pos : containsList1) {
                int d = Math.abs(pos - front);
                // The comparison is strict, so on a tie the earliest boundary wins.
                if (d < min) {
                    min = d;
                    center = pos;
                }
            }
            items0.add(center, style);
        }
        containsList.addAll(containsList1);
        return items0;
    }

    /**
     * Pre-order list of shown nodes. A group that is not shown hides its whole subtree. Value
     * options are included only when me is true and they are themselves shown.
     */
    private List<OptionItem> collectShown(OptionGroup style, boolean me) {
        List<OptionItem> items0 = new ArrayList<OptionItem>();
        if (style.isShow()) {
            items0.add(style);
            for (OptionItem option : style.childArray()) {
                if (option instanceof OptionGroup) {
                    for (OptionItem subOption1 : collectShown((OptionGroup) option, me)) {
                        items0.add(subOption1);
                    }
                } else if (me == true && option.isShow()) {
                    items0.add(option);
                }
            }
        }
        return items0;
    }

    /**
     * The item is created with this group as its parent, registered in the root index and placed
     * at targetIndex; every sibling's position is then rewritten.
     */
    public ValueOption insertItem(int targetIndex, String name, String detail, OptionValue value) {
        ValueOptionImpl item = new ValueOptionImpl(this, name, detail, value);
        childList.add(targetIndex, item);
        getNodeIndex().put(item.getId(), item);
        reindexChildren();
        return item;
    }

    @Override
    public OptionGroup createOption(String name, String detail) {
        OptionTree style0 = new OptionTree(null, name, detail);
        return (OptionGroup) addNode(name, detail, style0);
    }

    /**
     * The node stored is a copy made by withDelegate(this), so the argument itself is never
     * attached. The name and detail are applied to the copy. registerNodes indexes the copy's
     * descendants, which are also new instances.
     */
    public OptionItem insertNode(int targetIndex, String name, String detail, OptionItem item) {
        OptionItem item0 = item.withDelegate(this);
        item0.setSummary(name);
        item0.setHint(detail);
        childList.add(targetIndex, item0);
        getNodeIndex().put(item0.getId(), item0);
        if (item0 instanceof OptionGroup) {
            registerNodes((OptionGroup) item0);
        }
        reindexChildren();
        return item0;
    }

    @Override
    public OptionItem addNode(String name, String detail, OptionItem item) {
        return insertNode(childList.size(), name, detail, item);
    }

    /**
     * Only the child list and the sibling positions change here; the id index and the history are
     * left as they are.
     */
    public void removeNode(OptionItem node) {
        childList.remove(node);
        reindexChildren();
    }

    @Override
    public void moveUp(OptionItem item2) {
        int index = childList.indexOf(item2);
        NullOption dlgt = new NullOption();//记入堆栈
        dlgt.setWidth(index);
        dlgt.setId(item2.getId());
        OptionSlot slot = new OptionSlot();
        slot.index = 4;
        slot.option = dlgt;
        this.getStyle().pushChange(slot);
        childList.remove(index);
        int target = index - 1;
        if (target < 0) {
            target = 0;
        }
        childList.add(target, item2);
        reindexChildren();
    }

    @Override
    public void moveDown(OptionItem item2) {
        int index = childList.indexOf(item2);
        NullOption dlgt = new NullOption();//记入堆栈
        dlgt.setWidth(index);
        dlgt.setId(item2.getId());
        OptionSlot slot = new OptionSlot();
        slot.index = 4;
        slot.option = dlgt;
        this.getStyle().pushChange(slot);
        childList.remove(index);
        int target = index + 1;
        // The limit is the list size after removal. Example: with three children, moving index 2
        // leaves size 2, so the target 3 is clamped to 2 and the item stays last.
        if (target > childList.size()) {
            target = childList.size();
        }
        childList.add(target, item2);
        reindexChildren();
    }

    @Override
    public long getIconsModified() {
        long result = 0;
        Set<String> categories = getIconFiles();
        for (String category : categories) {
            SAFFile item = new SAFFile(LabelCache.getImageDir() + category);
            long lastModified = item.lastModified();
            if (lastModified > result) {
                result = lastModified;
            }
        }
        return result;
    }

    @Override
    public long getNumberingModified() {
        long result = 0;
        Set<String> categories = getNumberingFiles();
        for (String category : categories) {
            SAFFile item = new SAFFile(LabelCache.getTextDir() + category);
            long lastModified = item.lastModified();
            if (lastModified > result) {
                result = lastModified;
            }
        }
        return result;
    }

    @Override
    public Set<String> getIconFiles() {
        Set<String> set = new TreeSet<String>();
        List<OptionItem> sub = getOptions();
        for (OptionItem option : sub) {
            if (!option.getIconFile().isEmpty()) {
                if (!option.getIconFile().startsWith("0000")) {
                    set.add(option.getIconFile());
                }
            }
        }
        return set;
    }

    @Override
    public void pushChangeOf(OptionItem option, int action) {
        OptionSlot slot = new OptionSlot();
        slot.option = option;
        slot.index = action;
        pushChange(slot);
    }

    @Override
    public void pushChange(OptionSlot slot) {
        getUndoStack().add(0, slot);
        getRedoStack().clear();
        notifyHistory();
    }

    @Override
    public int indexOfNode(OptionItem node) {
        return childList.indexOf(node);
    }

    @Override
    public List<OptionItem> getOptions() {
        List<OptionItem> itemSet = new ArrayList<OptionItem>();
        itemSet.add(this);
        for (OptionItem option : childList) {
            if (option instanceof OptionGroup) {
                for (OptionItem subOption : ((OptionGroup) option).getOptions()) {
                    itemSet.add(subOption);
                }
            } else {
                itemSet.add(option);
            }
        }
        return itemSet;
    }

    @Override
    public Set<String> getNumberingFiles() {
        Set<String> set = new TreeSet<String>();
        List<OptionItem> sub = getOptions();
        for (OptionItem option : sub) {
            if (!option.getNumberingFile().isEmpty()) {
                if (!option.getNumberingFile().startsWith("0000")) {
                    set.add(option.getNumberingFile());
                }
            }
        }
        return set;
    }

    /**
     * The map lives only on the root made by createRoot; every node reaches it through getStyle().
     */
    public Map<Long, OptionItem> getNodeIndex() {
        return ((OptionTree) getStyle()).nodeIndex;
    }

    public List<OptionSlot> getUndoStack() {
        return ((OptionTree) getStyle()).undoStack;
    }

    //撤销；动作：1添加 2删除 3编辑 4移动
    @Override
    public OptionItem undo() {
        OptionItem item = null;
        if (!getUndoStack().isEmpty()) {
            OptionSlot slot = getUndoStack().remove(0);
            OptionItem option = slot.option;
            if (slot.index == 1) {
                item = option.getDelegate();
                option.delete();
                getNodeIndex().remove(Long.valueOf(option.getId()));
                getRedoStack().add(0, slot);
                ((OptionTree) option.getDelegate()).reindexChildren();
            } else if (slot.index == 2) {
                ((OptionTree) option.getDelegate()).childList.add(option.getDepth(), option);
                getNodeIndex().put(option.getId(), option);
                getRedoStack().add(0, slot);
                ((OptionTree) option.getDelegate()).reindexChildren();
                item = option;
            } else if (slot.index == 3) {
                BaseOption firstOption1 = (BaseOption) getNodeIndex().get(option.getId());
                item = firstOption1;
                // Three-way swap: the live state is saved into a temporary copy, the snapshot is
                // loaded into the live node, and the temporary copy is written back into the slot.
                // The slot then holds the post-edit state that redo needs.
                OptionItem firstOption2 = firstOption1.copyOption();
                firstOption1.copyFrom(option);
                ((BaseOption) option).copyFrom(firstOption2);
                getRedoStack().add(0, slot);
            } else if (slot.index == 4) {
                BaseOption firstOption1 = (BaseOption) getNodeIndex().get(option.getId());
                item = firstOption1;
                int pos = firstOption1.getDepth();
                ((OptionTree) firstOption1.getDelegate()).childList.remove(item);
                ((OptionTree) firstOption1.getDelegate()).childList.add(option.getDepth(), item);
                ((OptionTree) firstOption1.getDelegate()).reindexChildren();
                // Storing the position the node had before this undo lets redo, which runs the
                // same code, move it back again.
                option.setWidth(pos);
                getRedoStack().add(0, slot);
            }
            notifyHistory();
        }
        return item;
    }

    //重做
    @Override
    public OptionItem redo() {
        OptionItem item = null;
        if (!getRedoStack().isEmpty()) {
            OptionSlot slot = getRedoStack().remove(0);
            OptionItem option = slot.option;
            if (slot.index == 2) {
                item = option.getDelegate();
                option.delete();
                getNodeIndex().remove(Long.valueOf(option.getId()));
                getUndoStack().add(0, slot);
                ((OptionTree) option.getDelegate()).reindexChildren();
            } else if (slot.index == 1) {
                ((OptionTree) option.getDelegate()).childList.add(option.getDepth(), option);
                getNodeIndex().put(option.getId(), option);
                getUndoStack().add(0, slot);
                ((OptionTree) option.getDelegate()).reindexChildren();
                item = option;
            } else if (slot.index == 3) {
                BaseOption firstOption1 = (BaseOption) getNodeIndex().get(option.getId());
                OptionItem firstOption2 = firstOption1.withDelegate(null);
                firstOption1.copyFrom(option);
                ((BaseOption) option).copyFrom(firstOption2);
                getUndoStack().add(0, slot);
                item = firstOption1;
            } else if (slot.index == 4) {
                BaseOption firstOption1 = (BaseOption) getNodeIndex().get(option.getId());
                item = firstOption1;
                int pos = firstOption1.getDepth();
                ((OptionTree) firstOption1.getDelegate()).childList.remove(item);
                ((OptionTree) firstOption1.getDelegate()).childList.add(option.getDepth(), item);
                ((OptionTree) firstOption1.getDelegate()).reindexChildren();
                option.setWidth(pos);
                getUndoStack().add(0, slot);
            }
            notifyHistory();
        }
        return item;
    }

    /**
     * Reports to the root's listener whether each stack is non-empty, so undo and redo controls
     * can be enabled or disabled.
     */
    private void notifyHistory() {
        OptionTree tree = (OptionTree) getStyle();
        if (tree.listener != null) {
            tree.listener.onChanged(!tree.undoStack.isEmpty(), !tree.redoStack.isEmpty());
        }
    }

    public List<OptionSlot> getRedoStack() {
        return ((OptionTree) getStyle()).redoStack;
    }

    @Override
    public void setListener(ChangeListener listener0) {
        listener = listener0;
        undoStack = new ArrayList<OptionSlot>();
        redoStack = new ArrayList<OptionSlot>();
    }

    //取排在指定节点之前的最后一个子节点的编号，没有则用自身编号
    @Override
    public String getFallbackName(OptionItem currentNode) {
        Map<Integer, String> names = new TreeMap<Integer, String>();
        int maxWidth = Integer.MAX_VALUE;
        if (currentNode != null) {
            maxWidth = currentNode.getOrder();
        }
        for (OptionItem option : childList) {
            if (option.getOrder() < maxWidth) {
                names.put(option.getOrder(), option.getNumberingFile());
            }
        }
        String result = "";
        if (names.isEmpty() == true) {
            result = this.getNumberingFile();
        } else {
            String[] names2 = names.values().toArray(new String[0]);
            result = names2[names2.length - 1];
        }
        if (result.isEmpty() == true) {
            result = LabelCache.defaultKey;
        }
        return result;
    }

    @Override
    public synchronized void exportXml(File paf, boolean isNew) throws IOException, ParserConfigurationException,
            TransformerException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();

        Document doc = builder.newDocument();
        Element root = doc.createElement("group");
        // Written as "1.0.1", so parseRoot applies stored black name colours and default comment
        // colours as real values on reload.
        root.setAttribute("version", "1.0.1");
        root.setAttribute("extension", ".xop");
        doc.appendChild(root);
        root.setAttribute("bgcolor", String.valueOf(getBackgroundColor()));
        root.setAttribute("scenter", isCentered() == true ? "1" : "0");
        root.setAttribute("soption", isOptionsShown() == true ? "1" : "0");
        root.setAttribute("sbeizhu", isRemarkShown() == true ? "1" : "0");
        root.setAttribute("hideroot", isRootHidden() == true ? "1" : "0");
        setSaved(true);
        // Resources are appended first, so they come before the group and option elements under
        // the root.
        writeResources(doc, root, this, isNew);
        writeNode(doc, root, this);
        saveDocument(doc, paf, "UTF-8");
    }

    @Override
    public synchronized void saveXml(File paf) throws IOException, ParserConfigurationException,
            TransformerException {
        // Saves without embedding image bitmaps; only bianhao text is embedded.
        exportXml(paf, false);
    }

    @Override
    public void clearHistory() {
        listener = null;
        undoStack.clear();
        redoStack.clear();
    }

    @Override
    public boolean isCentered() {
        return showCenter;
    }

    @Override
    public boolean isDescendantOf(OptionItem node) {
        if (node.getDelegate() == null) {
            return false;
        }
        if (node.getDelegate() == this) {
            return true;
        }
        return isDescendantOf(node.getDelegate());
    }

    @Override
    public boolean isAlwaysOn() {
        if (!visible && !childList.isEmpty()) {
            return true;
        }
        return selectable;
    }

    @Override
    public void setBackgroundColor(int bgColor) {
        this.bgColor = bgColor;
    }

    @Override
    public int getBackgroundColor() {
        return bgColor;
    }

    @Override
    public boolean isSaved() {
        return saved;
    }

    @Override
    public OptionItem getNearestPrev() {
        return nearestPrev;
    }

    @Override
    public boolean isRootHidden() {
        return hideRoot;
    }

    @Override
    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    @Override
    public OptionItem getPreviousOption() {
        if (!isVisible()) {
            return null;
        }
        for (OptionItem option : childList) {
            if (option.isChecked()) {
                if (getStyle().isOptionsShown() == false) {
                    if (this instanceof ValueOption) {
                        return null;
                    }
                }
                return option;
            }
        }
        return null;
    }

    @Override
    public OptionItem getNearestNext() {
        return nearestNext;
    }

    @Override
    public void setCentered(boolean showCenter) {
        this.showCenter = showCenter;
        saved = false;
    }

    @Override
    public void setOptionsShown(boolean optionEnabled) {
        this.optionEnabled = optionEnabled;
        saved = false;
    }

    @Override
    public void setRootHidden(boolean hideRoot) {
        this.hideRoot = hideRoot;
        saved = false;
    }

    @Override
    public OptionItem[] childArray() {
        return childList.toArray(new OptionItem[0]);
    }

    @Override
    public void setRemarkShown(boolean showRemark) {
        this.showRemark = showRemark;
        saved = false;
    }

    @Override
    public ValueOption addItem(String name, String detail, OptionValue value) {
        return insertItem(childList.size(), name, detail, value);
    }

    @Override
    public boolean isOptionsShown() {
        return optionEnabled;
    }

    @Override
    public boolean isRemarkShown() {
        return showRemark;
    }
}
