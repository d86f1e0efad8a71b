/*
 * Extends OptionItem with the operations of a node that owns children: adding values, groups and
 * nodes, reordering and indexing children, listing options, undo and redo with a change history
 * and listener, XML export and save, and tree-wide display flags. BaseOption reads several of
 * these through getStyle and its parent: isRootHidden and isRemarkShown on the root, childArray
 * when checking the children's line flags, and getPreviousOption when sizing a group.
 * BaseOption.delete also expects the parent to be an OptionTree.
 */
package com.ixnelor.android.option;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * 树形结构存储
 */
public interface OptionGroup extends OptionItem {

    void setBackgroundColor(int color);

    int indexOfNode(OptionItem option);

    void setOptionsShown(boolean shown);

    int getBackgroundColor();

    boolean isSaved();

    OptionItem getNearestPrev();

    OptionItem getPreviousOption();

    OptionItem redo();

    List<OptionItem> getOptions();
    
    OptionItem getNearestNext();

    void setListener(ChangeListener listener);
    
    Set<String> getNumberingFiles();
    
    Set<String> getIconFiles();
    
    OptionItem undo();

    void setSaved(boolean saved);

    void setRemarkShown(boolean shown);

    boolean isRemarkShown();

    ValueOption addItem(String label, String description, OptionValue optionValue);

    OptionGroup createOption(String summary, String tip);

    boolean isDescendantOf(OptionItem delegate);

    OptionItem addNode(String summary, String tip, OptionItem node);

    void clearHistory();

    boolean isCentered();

    String getFallbackName(OptionItem optionItem);

    void exportXml(File selectedFile, boolean all) throws IOException, ParserConfigurationException, TransformerException;

    void saveXml(File selectedFile) throws IOException, ParserConfigurationException, TransformerException;

    void setCentered(boolean centered);

    boolean isOptionsShown();

    List<OptionItem> listOptions(boolean visible, boolean show);

    void setRootHidden(boolean hidden);

    void moveUp(OptionItem item);

    void moveDown(OptionItem item);

    void pushChange(OptionSlot slot);

    void pushChangeOf(OptionItem item, int action);

    long getIconsModified();

    boolean isRootHidden();

    OptionItem[] childArray();

    long getNumberingModified();
}
