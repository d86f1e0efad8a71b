/*
 * Shows a session's option tree as a zoomable list, with undo/redo stepping through the session's
 * history, a popup for display options, and export of the whole list as one image. onCreate wires
 * the buttons, seek bar and pinch listener. It takes the session either from a file opened through
 * a VIEW intent, which it stores locally via CustomApplication.createXopFile, or from
 * CustomApplication.pendingExport. Most data changes end in refreshTree, which reloads the
 * adapter, scrolls to a focus item and widens the list. Zoom changes go through the adapter's
 * scale, then syncSeekBar and updateListWidth. Export runs on a background thread that reports
 * through a Handler's arg1 codes.
 */
package com.ixnelor.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ixnelor.android.biaoqian.LabelCache;
import com.ixnelor.android.option.ChangeListener;
import com.ixnelor.android.option.OptionGroup;
import com.ixnelor.android.option.OptionItem;
import com.ixnelor.android.option.OptionTree;
import com.ixnelor.android.pay.TimeIdValidator;
import com.ixnelor.android.tree.TreeItemAdapter;
import com.ixnelor.android.tree.TreeListView;
import com.ixnelor.android.units.ad.AdCallback;
import com.ixnelor.android.units.ad.AdHelper;
import com.ixnelor.android.units.file.SafFileOutputStream;
import com.ixnelor.android.units.tools.SingleButtonDialog;
import com.ixnelor.android.units.tools.TouchFeedbackListener;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TreeActivity extends SelectImageActivity implements View.OnClickListener {
    /**
     * Pairs the root item with its backing file and is used by nearly every method. It stays null
     * if onCreate fails before assigning it, which is why onStart checks it.
     */
    private ItemFileEntry session;
    private TreeListView treeList;
    private TreeItemAdapter adapter;
    /**
     * Snapshots of the root's numbering and icon modification values that onStart compares
     * against. Both zero means no snapshot has been taken yet.
     */
    private long lastTimeStamp = 0, lastVersion = 0;
    private SeekBar seekBar;
    private ImageView prevButton;
    private ImageView nextButton;
    private int screenWidth;
    /**
     * Set false only while syncSeekBar moves the bar from code, so the seek listener does not feed
     * the same scale back into adapter.setScale.
     */
    private boolean applySeekChanges = true;
    /**
     * Created in onCreate and handed to AdHelper.checkAdStateRemote. Any message it receives opens
     * a dialog whose confirm finishes the activity.
     */
    private Handler handler;

    /**
     * Failures are shown as a toast with the exception message and are not rethrown, so callers
     * carry on as if saved.
     */
    private void saveSession() {
        try {
            this.session.item.saveXml(session.file);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void scrollTo(int pos) {
        // Posting defers focus and selection to a later pass of the UI thread, after the calling
        // refresh or expand handler has returned.
        treeList.post(new Runnable() {
            @Override public void run() {
                treeList.requestFocusFromTouch();
                treeList.setSelection(pos);
            }
        });
    }

    private void updateButtons(boolean hasPrev, boolean hasNext) {
        prevButton.setEnabled(hasPrev);
        nextButton.setEnabled(hasNext);
        // Disabled buttons are dimmed to half opacity as well as made non-clickable.
        prevButton.setAlpha(hasPrev ? 1.0f : 0.5f);
        nextButton.setAlpha(hasNext ? 1.0f : 0.5f);
    }

    /**
     * Inverts each RGB channel and uses alpha 50 out of 255, so the selector is a faint contrast
     * to the background; the source alpha is ignored. For example, white gives translucent black,
     * and 0xFF336699 gives (204, 153, 102) at alpha 50.
     */
    public static int getSelectorColor(int originalColor) {
        int r = 255 - ((originalColor >> 16) & 0xFF);
        int g = 255 - ((originalColor >> 8) & 0xFF);
        int b = 255 - (originalColor & 0xFF);
        return Color.argb(50, r, g, b);
    }

    /**
     * Returns a parsed tree only for an ACTION_VIEW launch with a data string; otherwise it
     * returns null so onCreate falls back to the pending export. Open or parse errors propagate to
     * onCreate's catch.
     */
    private OptionGroup loadIntentFile() throws Exception {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            String dataString = intent.getDataString();
            if (dataString != null) {
                Uri uri = Uri.parse(dataString);
                InputStream is = getContentResolver().openInputStream(uri);
                return OptionTree.loadFromStream(is);
            }
        }
        return null;
    }

    /**
     * isFilterChanged is passed straight to adapter.reload together with the four display flags
     * stored on the root item. A null focus target scrolls to the root.
     */
    public void refreshTree(boolean isFilterChanged, OptionItem focusTarget) {
        // 刷新数据集
        this.adapter.reload(
                session.item.isCentered(), session.item.isOptionsShown(),
                session.item.isRemarkShown(), session.item.isRootHidden(), isFilterChanged
        );
        // 滚动到焦点条目
        OptionItem target = (focusTarget == null) ? session.item : focusTarget;
        this.adapter.notifyDataSetChanged();
        // Looked up after the reload and notify, so the position refers to the new row list.
        int position = adapter.getPosition(target);
        this.scrollTo(position);
        // 根据条目内容, 刷新列表宽度
        updateListWidth();
    }

    // =====================================================================================
    // UI 点击事件

    @Override
    public void onClick(View v) {
        // Each button step is 0.1, which is one seek bar tick, because syncSeekBar maps scale to
        // progress times ten. When setScale returns false, the seek bar and width are left
        // untouched.
        if (v.getId() == R.id.btn_shrinkage) {
            // 缩小
            float scale = adapter.getScale() - 0.1f;
            if (adapter.setScale(scale)) {
                syncSeekBar();
                updateListWidth();
            }
        } else if (v.getId() == R.id.btn_amplify) {
            // 放大
            float scale = adapter.getScale() + 0.1f;
            if (adapter.setScale(scale)) {
                syncSeekBar();
                updateListWidth();
            }
        } else if (v.getId() == R.id.btn_jump) {
            // 显示选项菜单
            TreeItemMenuPopup popup = new TreeItemMenuPopup(this,
                    session, session.item.isOptionsShown(),
                    session.item.isRemarkShown(),
                    session.item.isCentered(),
                    session.item.isRootHidden()
            ) {
                // The popup changed the data itself, so only a reload is needed, passing on
                // whether the filter changed.
                @Override
                protected void onDataChanged(boolean isFilterChanged) {
                    refreshTree(isFilterChanged, null);
                }

                // Display flags live on the root item, so they are written back there first;
                // refreshTree then reads them for the reload.
                @Override
                protected void onOptionsChanged(boolean optionsShown, boolean remarkShown,
                        boolean centered, boolean rootHidden) {
                    session.item.setOptionsShown(optionsShown);
                    session.item.setRemarkShown(remarkShown);
                    session.item.setCentered(centered);
                    session.item.setRootHidden(rootHidden);
                    refreshTree(false, null);
                }
            };
            View anchor = findViewById(R.id.btn_jump);
            popup.toggleDropDown(anchor);
        }
    }

    // ====================================================================================
    // 导出图片

    public void saveImageAfterAd(final Handler handler, final boolean save) {
        // The export thread starts only once AdHelper calls onComplete. The save flag selects the
        // final message code, 1 when true and 4 when false.
        AdHelper.checkAndRun(this, new AdCallback() {
            @Override public void onComplete() {
                new SaveBitmapThread(handler, save).start();
            }
        });
    }

    /**
     * Handler protocol in arg1: 0 means started, 3 means progress with a percent string in obj, 2
     * means failure, and 1 or 4 means done with the image File in obj.
     */
    private class SaveBitmapThread extends Thread {
        private Handler handler;
        private boolean saveMode = true;

        public SaveBitmapThread(Handler handler, boolean saveMode) {
            this.handler = handler;
            this.saveMode = saveMode;
        }

        @Override
        public void run() {
            Message msg = new Message();
            msg.arg1 = 0;
            handler.sendMessage(msg);

            // The image file name is derived from the session file's name by
            // CustomApplication.createImageFile.
            File file = CustomApplication.createImageFile(session.file.getName());
            Bitmap bitmap = renderListToBitmap(treeList, handler);
            if (bitmap == null) {
                msg = new Message();
                msg.arg1 = 2;
                handler.sendMessage(msg);
            } else {
                // Try-with-resources closes the stream even if compress or flush throws; JPEG
                // quality is set to 100.
                try (OutputStream fos = new SafFileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                } catch (Exception e) {
                    msg = new Message();
                    msg.arg1 = 2;
                    handler.sendMessage(msg);
                    // Returning here keeps a success message from following the failure message.
                    return;
                }
                msg = new Message();
                msg.arg1 = 1;
                if (!saveMode) msg.arg1 = 4;
                // 通知消息
                msg.obj = file;
                handler.sendMessage(msg);
            }
        }
    }

    // 将listView内的所有内容绘制成一幅长图
    public Bitmap renderListToBitmap(ListView listView, Handler handler) {
        // Every adapter row is built fresh with a null convertView, so rows scrolled off screen
        // are included too. Each row is measured at exactly the list width with unbounded height,
        // and the heights are summed; for example, rows of 40, 60 and 40 px give a 140 px tall
        // bitmap.
        TreeItemAdapter adapter = (TreeItemAdapter) listView.getAdapter();
        int count = adapter.getCount();
        List<View> views = new ArrayList<>();
        int totalHeight = 0;
        for (int i = 0; i < count; i++) {
            View view = adapter.getView(i, null, listView);
            view.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            views.add(view);
            totalHeight += view.getMeasuredHeight();
        }
        try {
            // RGB_565 has no alpha channel, so the background is painted before any row. With no
            // rows, totalHeight is 0, createBitmap throws, and the catch makes the method return
            // null.
            Bitmap bitmap = Bitmap.createBitmap(listView.getMeasuredWidth(), totalHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            // The root layout's background is reproduced: white when there is none, its color for
            // a ColorDrawable, and otherwise the drawable's bitmap drawn unscaled at the top-left.
            Drawable bgDrawable = findViewById(R.id.root_layout).getBackground();
            if (bgDrawable == null) {
                canvas.drawColor(Color.WHITE);
            } else {
                if (bgDrawable instanceof ColorDrawable) {
                    int color = ((ColorDrawable) bgDrawable).getColor();
                    canvas.drawColor(color);
                } else {
                    Bitmap bgBitmap = ((BitmapDrawable) bgDrawable).getBitmap();
                    canvas.drawBitmap(bgBitmap, 0, 0, paint);
                }
            }

            int top = 0;
            int totalCount = views.size();
            int renderCount = 0;
            for (View view : views) {
                // These rows are never attached to a window, so they must be laid out at their
                // measured size; captureView sizes its bitmap from getWidth and getHeight, which
                // only layout sets.
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                Bitmap subBitmap = captureView(view);
                canvas.drawBitmap(subBitmap, 0, top, paint);
                // The next row is drawn directly below, offset by the captured height, which
                // equals the measured height.
                top += subBitmap.getHeight();
                subBitmap.recycle();

                renderCount++;
                Message msg = new Message();
                msg.arg1 = 3;
                // Integer percentage of rows drawn; with three rows the reports are 33, 66 and
                // then 99, because 100 is clamped. An empty list never enters this loop, so there
                // is no division by zero.
                int percent = renderCount * 100 / totalCount;
                // 不显示100%
                if (percent == 100) percent = 99;
                msg.obj = percent + "%";
                handler.sendMessage(msg);

                view.destroyDrawingCache();
            }

            TimeIdValidator.isValid();
            return bitmap;
        } catch (Exception e) {
           e.printStackTrace();
        }
        return null;
    }

    /**
     * Snapshots a laid-out view at its current size in ARGB_8888. A view with zero width or height
     * makes createBitmap throw.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    // =====================================================================================
    // List列表的缩放

    // 调整列表的布局宽度, 保证内容不溢出(左对齐的, 向右展开)
    public void updateListWidth() {
        // 获取list的布局
        ViewGroup.LayoutParams listParams = treeList.getLayoutParams();
        // 计算内容的布局宽度
        int totalWidth = (int) (adapter.measureMaxWidth() + ((LinearLayout.LayoutParams) treeList.getLayoutParams()).leftMargin);

        // 只有当内容宽度发生变化时, 才调整列表的宽度
        if (listParams.width != totalWidth) {
            // 内容窄于屏幕宽度的, 使用屏幕宽度
            if (totalWidth < screenWidth) totalWidth = screenWidth;
            // 宽度相同时, 减少一个像素
            if (listParams.width == totalWidth) {
                // Worked case with a 1080 px screen, 800 px of content and a current width of
                // 1080: 800 differs, so the block runs and clamps to 1080. That equals the current
                // width, so it sets 1079; the next call restores 1080.
                listParams.width = totalWidth - 1;
            } else {
                // Content wider than the screen gets its exact width, which is the adapter's
                // widest row plus the list's left margin.
                listParams.width = totalWidth;
            }
            // 只有发生调整时, 才设置到list布局上
            treeList.setLayoutParams(listParams);
        }
    }

    /**
     * The integer cast truncates: a scale of 1.0 gives progress 10, and 1.25 gives 12.
     */
    public void syncSeekBar() {
        // 根据缩放系数, 更新进度条
        this.applySeekChanges = false;
        seekBar.setProgress((int) (adapter.getScale() * 10));
        this.applySeekChanges = true;
    }

    /**
     * The list selector is recomputed from the same color so it stays visible against the new
     * background.
     */
    public void applyBackground(int color) {
        View rootLayout = findViewById(R.id.root_layout);
        rootLayout.setBackgroundColor(color);
        // 计算建议的选区背景色
        int selector = getSelectorColor(color);
        treeList.setSelector(new ColorDrawable(selector));
    }

    // =====================================================================================
    // 界面初始化

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tree_view);

        // Any message shows the reopen dialog, and confirming it closes the activity.
        handler = new Handler() {
            @Override public void handleMessage(Message msg) {
                Activity context = TreeActivity.this;
                SingleButtonDialog popup = new SingleButtonDialog(context,
                        context.getResources().getString(R.string.text_reopen_app),
                        getResources().getString(R.string.text_confirm)) {
                    @Override
                    protected void onConfirm() {
                        finish();
                    }
                };
                popup.show();
            }
        };
        AdHelper.checkAdStateRemote(this, handler);

        // 读取当前的屏幕尺寸
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Stored as the minimum list width used by updateListWidth.
        screenWidth = dm.widthPixels;

        // 将缩小按钮, 绑定点击事件
        View scaleBox = findViewById(R.id.btn_shrinkage);
        scaleBox.setOnClickListener(this);
        scaleBox.setOnTouchListener(new TouchFeedbackListener(scaleBox));
        // 将放大按钮, 绑定点击事件
        scaleBox = findViewById(R.id.btn_amplify);
        scaleBox.setOnClickListener(this);
        scaleBox.setOnTouchListener(new TouchFeedbackListener(scaleBox));
        // 缩放进度条
        this.seekBar = (SeekBar) findViewById(R.id.seek_bar);
        // With progress divided by ten in the listener, a max of 50 caps seek-driven scale at 5.0.
        this.seekBar.setMax(50);
        // 将跳跃按钮, 绑定点击事件
        ImageView jumpButton = (ImageView) findViewById(R.id.btn_jump);
        jumpButton.setOnClickListener(this);
        jumpButton.setOnTouchListener(new TouchFeedbackListener(jumpButton));
        // 跳至上一项的按钮
        this.prevButton = (ImageView) findViewById(R.id.btn_prev);
        this.prevButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // undo returns the item to focus. The session is saved on every step, and the
                // reload is flagged as a filter change.
                OptionItem prev = session.item.undo();
                // 保存当前数据
                saveSession();
                // ====== 重新加载列表刷新数据集 ======
                refreshTree(true, prev);
            }
        });
        prevButton.setOnTouchListener(new TouchFeedbackListener(prevButton));
        // 跳至下一项的按钮
        this.nextButton = (ImageView) findViewById(R.id.btn_next);
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Mirrors the previous button, using redo, saving and refreshing the same way.
                OptionItem next = session.item.redo();
                // 保存当前数据
                saveSession();
                // ====== 重新加载列表刷新数据集 ======
                refreshTree(true, next);
            }
        });
        nextButton.setOnTouchListener(new TouchFeedbackListener(nextButton));
        // 默认均为禁用状态
        updateButtons(false, false);

        // 获得树形列表视图
        this.treeList = findViewById(R.id.list_options);
        // Toggling a row reloads the tree and focuses that row. Expanding only scrolls, because
        // the adapter reports the position itself.
        this.adapter = new TreeItemAdapter(this) {
            @Override protected void onItemToggled(boolean isFilterChanged, OptionItem item) {
                refreshTree(isFilterChanged, item);
            }
            // 列表滚动到指定项目
            @Override protected void onItemExpanded(int pos) {
                scrollTo(pos);
            }
        };

        // 读取外部打开的文件
        try {
            // Any failure from here, including parsing the intent file or creating the local copy,
            // shows the message in a dialog. Confirming it calls Activity.finish directly,
            // skipping this class's finish, which reads session; the return stops all further
            // setup.
            OptionGroup group = loadIntentFile();
            if (group != null) {
                // 创建本地文件
                File file = CustomApplication.createXopFile(group);
                session = new ItemFileEntry(group, file);
                Toast.makeText(this, "文件成功导入到本地目录", Toast.LENGTH_SHORT).show();
            } else {
                session = CustomApplication.pendingExport;
            }
        } catch (Exception e) {
            SingleButtonDialog popup = new SingleButtonDialog(TreeActivity.this,
                    "提示", e.getMessage()) {
                @Override
                protected void onConfirm() {
                    TreeActivity.super.finish();
                }
            };
            popup.show();
            return;
        }
        // 指定邏輯業務對象
        adapter.setDataSource(session);
        // The root item reports whether undo and redo steps exist, which drives the prev and next
        // buttons from their disabled start.
        session.item.setListener(new ChangeListener() {
            @Override
            public void onChanged(boolean hasPrev, boolean hasNext) {
                updateButtons(hasPrev, hasNext);
            }
        });
        // 设置列表适配
        treeList.setAdapter(adapter);
        // 根据程序选项的背景色, 刷新窗口背景
        applyBackground(session.item.getBackgroundColor());
        // 指定自定义的缩放监听
        treeList.setOnSuofangListener(new TreeListView.OnScaleListener() {
            // Pinch zoom applies a relative factor through zoomBy. It returns true only when the
            // adapter accepted the change, after the seek bar and width are synced.
            public boolean onScale(float scale) {
                // 对数据集执行缩放
                if (adapter.zoomBy(scale)) {
                    syncSeekBar();
                    // 调整列表的宽度
                    updateListWidth();
                    return true;
                }
                return false;
            }
        });

        LabelCache.ensureDirs();
        // 同步进度条
        syncSeekBar();
        // 设置进度条改变监听
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar v, int progress, boolean fromUser) {
                // For example, progress 25 sets scale 2.5. The flag check skips updates that
                // syncSeekBar triggers itself.
                if (applySeekChanges && adapter.setScale(progress / 10f)) {
                    updateListWidth();
                }
            }
            @Override public void onStartTrackingTouch(SeekBar v) { }
            @Override public void onStopTrackingTouch(SeekBar v) { }
        });
        // 初始化自定义的list列表
        this.refreshTree(true, null);
    }

    /**
     * Session state is reset and, unless already saved, written to its file before the activity finishes.
     */
    public void finish() {
        session.item.clearHistory();
        session.item.setEnabled(true);
        // History is cleared and the item re-enabled before the save, so the written state
        // reflects that reset.
        if (!session.item.isSaved()) this.saveSession();
        // 然后再销毁
        super.finish();
    }

    /**
     * Pass-through override; adds nothing to the base class.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The first call only records the two modification values. Later calls, such as returning from
     * another activity, refresh without a filter change when either value moved. If both values
     * are zero, the next call records them again instead of comparing.
     */
    protected void onStart() {
        super.onStart();
        if (session == null) return;
        // 首次启动时, 记录当前状态
        if (lastTimeStamp == 0 && lastVersion == 0) {
            lastTimeStamp = session.item.getNumberingModified();
            lastVersion = session.item.getIconsModified();
        } else {
            // 读取当前状态, 并与上次进行比较
            long timeStamp = session.item.getNumberingModified();
            long version = session.item.getIconsModified();
            // 状态发生变化时刷新列表
            if (timeStamp != lastTimeStamp || version != lastVersion) {
                lastTimeStamp = timeStamp;
                lastVersion = version;
                this.refreshTree(false, null);
            }
        }
    }
}
