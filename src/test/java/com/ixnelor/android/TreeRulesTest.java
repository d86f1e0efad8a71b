/*
 * Checks the rules the tree screens depend on, without drawing any screen. A fully specified XML
 * tree is loaded and exported twice. assertKept then checks that nothing from the source was lost
 * in the first export, and a byte comparison checks that the second export matches the first.
 * listOptions is tested in normal and centred order, with and without items, after folding a group
 * and with the root hidden. TreeItemAdapter's setScale and zoomBy are tested at their bounds.
 */
package com.ixnelor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixnelor.android.activity.ItemFileEntry;
import com.ixnelor.android.activity.TreeActivity;
import com.ixnelor.android.option.OptionGroup;
import com.ixnelor.android.option.OptionItem;
import com.ixnelor.android.option.OptionTree;
import com.ixnelor.android.option.TypedOptionValue;
import com.ixnelor.android.tree.TreeItemAdapter;
import com.ixnelor.android.units.file.SAFFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/** The rules the tree screens rest on: the file format, listOptions' two layouts, the zoom bounds. */
@RunWith(RobolectricTestRunner.class)
public class TreeRulesTest {
    /** Every attribute the format has, none at its default; the four root flags each the other way. */
    private static final String TREE = "<group version=\"1.0.1\" extension=\".xop\" bgcolor=\"-16711936\""
            + " scenter=\"1\" soption=\"0\" sbeizhu=\"1\" hideroot=\"1\" name=\"根\" comment=\"根注\""
            + " link=\"http://a.example/\" imagesize=\"2\" linelength=\"80\" lineheight=\"6\" stubiao=\"0\""
            + " sbianhao=\"1\" tbfile=\"00000000-000000.001\" bhfiel=\"00000000-000000.002\" ncolor=\"-16776961\""
            + " ccolor=\"-256\" lcolor=\"-65536\" frame=\"1\" line=\"0\" ns=\"20\" nc=\"1\" nx=\"1\" nl=\"1\" nd=\"1\""
            + " cs=\"12\" cc=\"1\" cx=\"1\" cl=\"1\" cd=\"1\">"
            + "<group name=\"组\" comment=\"组注\" link=\"http://b.example/\" imagesize=\"3\" linelength=\"50\""
            + " lineheight=\"4\" stubiao=\"1\" sbianhao=\"0\" tbfile=\"00000000-000000.002\""
            + " bhfiel=\"00000000-000000.001\" ncolor=\"-1\" ccolor=\"-2\" lcolor=\"-3\" frame=\"0\" line=\"1\""
            + " ns=\"16\" nl=\"1\" cs=\"11\" cd=\"1\">"
            + "<option name=\"项\" comment=\"项注\" link=\"http://c.example/\" imagesize=\"2\" linelength=\"30\""
            + " lineheight=\"2\" stubiao=\"0\" sbianhao=\"1\" tbfile=\"\" bhfiel=\"00000000-000000.003\" ncolor=\"-4\""
            + " ccolor=\"-5\" lcolor=\"-6\" frame=\"1\" line=\"0\" ns=\"14\" nx=\"1\" nd=\"1\" cs=\"9\" cc=\"1\" cl=\"1\">"
            + "<value type=\"xlong\">42</value></option></group>"
            + "<option name=\"数\" comment=\"\" link=\"\" imagesize=\"1\" stubiao=\"1\" sbianhao=\"0\" tbfile=\"\""
            + " bhfiel=\"\" ns=\"15\" cs=\"10\" cx=\"1\"><value type=\"xdouble\">2.5</value></option></group>";

    @Before
    public void setUp() {
        // Host.prepare() provides the data folder used by the round trip.
        Host.prepare();
    }

    /** Written, read back and written again, every node keeps every attribute and the root its flags. */
    @Test
    public void treeFileRoundTripKeepsEveryAttribute() throws Exception {
        File dir = Host.dataDir();
        dir.mkdirs();
        File source = new SAFFile(dir + "/source.xop");
        File first = new SAFFile(dir + "/first.xop");
        File second = new SAFFile(dir + "/second.xop");
        // The source is written raw, not by the app, so assertKept checks the app's reader and
        // writer against the format as stated.
        Files.write(source.toPath(), TREE.getBytes(StandardCharsets.UTF_8));
        OptionTree.loadFromFile(source).exportXml(first, false);
        OptionTree.loadFromFile(first).exportXml(second, false);
        assertKept(root(source), root(first));
        // Comparing the first and second exports byte for byte shows that an export read back and
        // written again does not drift.
        assertEquals(new String(Files.readAllBytes(first.toPath()), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(second.toPath()), StandardCharsets.UTF_8));
    }

    /** listOptions: normal order (group above its children) against the centred layout, with values or not, folded, root hidden. */
    @Test
    public void listOptionsCentredLayoutAgainstNormalOrder() {
        // R holds group A (items a1, a2), group B (item b1) and item v.
        OptionGroup root = OptionTree.createRoot("R", "");
        OptionGroup a = root.createOption("A", "");
        a.addItem("a1", "", new TypedOptionValue("1"));
        a.addItem("a2", "", new TypedOptionValue("2"));
        root.createOption("B", "").addItem("b1", "", new TypedOptionValue("3"));
        root.addItem("v", "", new TypedOptionValue("4"));

        // Normal order lists each group before its children, depth first.
        assertEquals("R A a1 a2 B b1 v", names(root.listOptions(false, true)));
        assertEquals("a1 A a2 R B v", names(root.listOptions(true, true)));
        // With false as the second argument only groups are listed, in both layouts.
        assertEquals("R A B", names(root.listOptions(false, false)));
        assertEquals("A R B", names(root.listOptions(true, false)));
        // After a.reset() the items a1 and a2 drop out of both layouts, while A itself stays.
        a.reset();
        assertEquals("R A B b1 v", names(root.listOptions(false, true)));
        assertEquals("A R B v", names(root.listOptions(true, true)));
        // Hiding the root removes R from both layouts and leaves the rest in the same order.
        root.setRootHidden(true);
        assertEquals("A B b1 v", names(root.listOptions(false, true)));
        assertEquals("A B v", names(root.listOptions(true, true)));
    }

    /** TreeItemAdapter.setScale: above 0.1, at most 5; crossing 5 upward snaps to 5. */
    @Test
    public void setScaleBoundsAndSnapAtFive() {
        // Empty callbacks so the adapter can be built on an activity that was created but never
        // set up.
        TreeItemAdapter zoom = new TreeItemAdapter(Robolectric.buildActivity(TreeActivity.class).get()) {
            @Override protected void onItemToggled(boolean hasChange, OptionItem newItem) { }
            @Override protected void onItemExpanded(int position) { }
        };
        zoom.setDataSource(new ItemFileEntry(OptionTree.createRoot("R", ""), null));
        // 0.1 itself is refused and the scale stays at its starting value of 1; 0.11 is accepted.
        assertFalse(zoom.setScale(0.1f));
        assertEquals(1f, zoom.getScale(), 0f);
        assertTrue(zoom.setScale(0.11f));
        assertEquals(0.11f, zoom.getScale(), 0f);
        assertTrue(zoom.setScale(4.8f));
        // From 4.8, asking for 5.3 is accepted but lands on 5.
        assertTrue(zoom.setScale(5.3f));
        assertEquals(5f, zoom.getScale(), 0f);
        // At 5, both 5.01 and zoomBy(1.1), which would give 5.5, are refused; zoomBy(0.5)
        // multiplies the current 5 down to 2.5.
        assertFalse(zoom.setScale(5.01f));
        assertFalse(zoom.zoomBy(1.1f));
        assertEquals(5f, zoom.getScale(), 0f);
        assertTrue(zoom.zoomBy(0.5f));
        assertEquals(2.5f, zoom.getScale(), 0f);
    }

    private static String names(List<OptionItem> items) {
        StringBuilder s = new StringBuilder();
        for (OptionItem i : items) {
            s.append(s.length() == 0 ? "" : " ").append(i.name());
        }
        return s.toString();
    }

    private static Element root(File f) throws Exception {
        // Uses the default DOM factory, so elements and attributes are read by plain names.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
    }

    /** Each attribute and text of the source element, and of its child elements in order, is in the written one. */
    private static void assertKept(Element source, Element written) {
        // Only one direction is checked: every source attribute must appear with the same value,
        // but the written element may carry extras. The message names the node and attribute that
        // differ.
        NamedNodeMap attrs = source.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Node attr = attrs.item(i);
            assertEquals(source.getAttribute("name") + " " + attr.getNodeName(), attr.getNodeValue(),
                    written.getAttribute(attr.getNodeName()));
        }
        List<Element> from = elements(source.getChildNodes());
        List<Element> to = elements(written.getChildNodes());
        // Child element counts must match before the children are compared pairwise.
        assertEquals(source.getAttribute("name"), from.size(), to.size());
        // Text is compared only on leaf elements, such as the value elements holding 42 and 2.5.
        if (from.isEmpty()) {
            assertEquals(source.getTextContent(), written.getTextContent());
        }
        for (int i = 0; i < from.size(); i++) {
            assertEquals(from.get(i).getTagName(), to.get(i).getTagName());
            assertKept(from.get(i), to.get(i));
        }
    }

    /**
     * Keeps only elements, so whitespace and text nodes don't shift the pairing of children.
     */
    private static List<Element> elements(NodeList nodes) {
        List<Element> list = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element) {
                list.add((Element) nodes.item(i));
            }
        }
        return list;
    }
}
