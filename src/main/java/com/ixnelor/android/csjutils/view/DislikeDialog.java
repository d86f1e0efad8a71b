/*
 * Builds a plain list dialog from a DislikeInfo: one row per filter word, in the order given, plus
 * an optional last row for the personalization prompt. A tap is mapped back by its position to
 * either a filter word or the prompt. It is then forwarded to whichever listener has been set and
 * is always followed by dismiss.
 */
package com.ixnelor.android.csjutils.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的不喜欢弹窗：列出广告的过滤词，点击一项即上报并关闭
 */
public class DislikeDialog extends Dialog {

    /**
     * Both listeners are read at tap time, so they may be set any time before the user picks a
     * row; a null listener makes the tap only close the dialog.
     */
    private FilterWordListener filterWordListener;
    private PersonalizationListener personalizationListener;

    public DislikeDialog(Context context, DislikeInfo dislikeInfo) {
        super(context);
        final List<FilterWord> words = dislikeInfo.getFilterWords();
        final PersonalizationPrompt prompt = dislikeInfo.getPersonalizationPrompt();
        List<String> names = new ArrayList<>();
        for (FilterWord w : words) {
            names.add(w.getName());
        }
        //个性化设置入口放在最后一行
        if (prompt != null) {
            names.add(prompt.getName());
        }
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows 0 to size-1 are filter words, and any later position can only be the prompt
                // row, which exists only when prompt is non-null; with three words and a prompt,
                // row 3 reaches the prompt.
                if (position < words.size()) {
                    if (filterWordListener != null) {
                        filterWordListener.onFilterWordSelected(words.get(position));
                    }
                } else if (personalizationListener != null) {
                    personalizationListener.onPersonalizationPromptClick(prompt);
                }
                dismiss();
            }
        });
        setContentView(listView);
    }

    public void setFilterWordListener(FilterWordListener listener) {
        filterWordListener = listener;
    }

    public void setPersonalizationListener(PersonalizationListener listener) {
        personalizationListener = listener;
    }

    public interface FilterWordListener {
        void onFilterWordSelected(FilterWord w);
    }

    public interface PersonalizationListener {
        void onPersonalizationPromptClick(PersonalizationPrompt p);
    }
}
