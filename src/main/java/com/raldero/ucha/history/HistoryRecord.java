/*
 * Shows scanned barcode history in a two-level expandable list, grouped either by date or by
 * content type, and lets the user search, rename, delete and reopen records. On each resume the
 * views are looked up, listeners attached and the full record list reloaded from HistoryManager
 * into historyData. initListView then clears the saved expansion state and rebuilds groupData and
 * data for the current grouping mode. Clicks and long presses on child rows index into data by
 * group and child position, so those two lists must match what the adapter was last given.
 * Grouping mode, expanded-group sets and the searched flag are static, so they carry over between
 * instances of this screen.
 */
package com.raldero.ucha.history;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.raldero.ucha.BarcodeParser;
import com.raldero.ucha.R;
import com.raldero.ucha.adapter.HistoryRecordListAdapter;
import com.raldero.ucha.dialog.InputDialog;
import com.raldero.ucha.dialog.ListViewDialog;
import com.raldero.ucha.listener.OnListViewDialogClickListener;
import com.raldero.ucha.listener.OnOkButtonClickListener;
import com.raldero.ucha.util.ActivityStack;
import com.raldero.ucha.util.ColorUtil;
import com.raldero.ucha.util.HideSoftInputUtil;
import com.raldero.ucha.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 历史记录主界面类，负责对历史记录进行展示，同时可以对历史记录进行删除、重命名以及搜索。
 * 默认会按照时间对记录进行分类显示
 * 可以按照时间来显示，也可以按照二维码的类型（网址、名片等）类显示
 */
public class HistoryRecord extends Activity {

    /*下面的变量对应历史记录条目中的字段名*/
    /**条码的名字，在结构化内容中对应二维码包含的数据*/
    public final static String TEXT_COLUMN = "text";
    /**条码的时间，表明以前扫描过的条码时间*/
    public final static String TIME_COLUMN = "time";
    /**条码的格式，标识二维码或者条形码*/
    public final static String FORMAT_COLUMN = "format";
    /**条码的类型，标识网址或其他等类型*/
    public final static String TYPE_COLUMN = "type";
    /**条码图片字段*/
    public final static String IMAGE_COLUMN = "image";
    /**用户为了方便识别条码给条码贴的标签*/
    public final static String ALIAS_COLUMN = "alias";

    /** 按名称搜索 */
    public static final int NAME = 0;
    /** 按时间搜索或分类 */
    public static final int TIME = 1;
    /** 按类型分类 */
    public static final int TYPE = 2;
    /** 删除记录按钮 */
    private ImageView delete = null;
    /** 搜索按钮 */
    private Button search = null;
    /** 按时间分类按钮 */
    private Button timeClassify = null;
    /** 按种类分类按钮 */
    private Button typeClassify = null;
    /** 搜索框 */
    private EditText content = null;
    /**
     * 单选按钮组包含一系列的单选按钮，可以通过不同的单选按钮设置
     * 不同的搜索条件，相当于当前搜索是按照二维码内容进行搜索还是按照时间进行搜索
     */
    private RadioGroup group = null;
    /**历史记录的显示组件*/
    private ExpandableListView listView = null;

    //根据单选按钮组选择的内容，当前搜索框搜索的是二维码内容还是时间
    private int searchType = NAME;
    /**一级栏目，可以按照时间分也可以按照类型分*/
    private ArrayList<String> groupData = null;
    /**
     * 二级栏目是历史记录界面显示的条目
     */
    private ArrayList<ArrayList<HashMap<String, Object>>> data = null;
    /**操作历史条目记录的模型，通常包括读写条目的操作*/
    private HistoryManager historyManager = null;
    /**每一项实际对应的数据模型*/
    private ArrayList<HashMap<String, Object>> historyData = null;
    /** 震动 */
    private Vibrator vibrator = null;

    /** 当前分类方式：1按时间，2按类型 */
    private static int historyType = TIME;
    /** 按时间分类时展开的组 */
    public static Set<String> expandedTimeGroup = new HashSet<String>();
    /** 按类型分类时展开的组 */
    public static Set<String> expandedTypeGroup = new HashSet<String>();
    /** 标注是否有组被展开 */
    public static boolean hasTimeGroupExpanded = false;
    /**
     * These flags and the two expanded-group sets are static, so they outlive one instance of the
     * screen. initListView resets them, while switching mode with the classify buttons keeps them.
     */
    public static boolean hasTypeGroupExpanded = false;
    /** 标志是否已经搜索过 */
    private static boolean hasSearched = false;

    /**
     * Only the window and helpers are set up here. Views are found and listeners attached in
     * onResume, so they are fetched again each time the screen returns to the foreground.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.history_record);
        /**定义历史条目操作的类对象，可以进行读或者写*/
        historyManager = new HistoryManager(this);
        //震动设备，点击条目时震动反馈
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

    /** find views by id */
    private void findViews() {
        //删除按钮
        delete = (ImageView) findViewById(R.id.back);
        // The view with id back is reused as the delete button by swapping its image. Its click
        // goes to the shared listener, not to back navigation.
        delete.setImageResource(R.drawable.btn_delete);
        ((TextView) findViewById(R.id.title)).setText("历史记录");
        ((TextView) findViewById(R.id.detail)).setText(" - 查看");
        //搜索按钮
        search = (Button) findViewById(R.id.search);
        //获取按时间分类键
        timeClassify = (Button) findViewById(R.id.time_classify);
        //按类型分类二维码
        typeClassify = (Button) findViewById(R.id.type_classify);
        //搜索输入框
        content = (EditText) findViewById(R.id.content);
        //搜索条件的单选按钮组
        group = (RadioGroup) findViewById(R.id.radio_group);
        //扫描拍摄过的所有历史记录
        listView = (ExpandableListView) findViewById(R.id.history_record_list_view);
        //去除分组指示图标
        listView.setGroupIndicator(null);
    }

    /**
     * init list view
     * init type list view
     * 根据扫描的类型显示列表项的信息
     */
    private void initTypeListView() {
        // Records the mode so initListView and the expand listener know which grouping is shown,
        // then highlights the type button.
        historyType = TYPE;
        typeClassify.setTextColor(Color.WHITE);
        timeClassify.setTextColor(Color.BLACK);
        typeClassify.setBackgroundColor(ColorUtil.TONGPAI_COLOR);
        timeClassify.setBackgroundColor(Color.WHITE);
        groupData = new ArrayList<String>();

        // Each record goes into exactly one of these six buckets. URL and URI share the URL
        // bucket, and any type not matched below, such as TEXT, falls into the text bucket.
        ArrayList<HashMap<String, Object>> textList = new ArrayList<HashMap<String, Object>>();
        ArrayList<HashMap<String, Object>> cardList = new ArrayList<HashMap<String, Object>>();
        ArrayList<HashMap<String, Object>> emailList = new ArrayList<HashMap<String, Object>>();
        ArrayList<HashMap<String, Object>> telphoneList = new ArrayList<HashMap<String, Object>>();
        ArrayList<HashMap<String, Object>> messageList = new ArrayList<HashMap<String, Object>>();
        ArrayList<HashMap<String, Object>> urlList = new ArrayList<HashMap<String, Object>>();

        /*按照类型把历史记录分类放到不同的数组里面*/
        for (int i = 0; i < historyData.size(); i++) {
            HashMap<String, Object> hm = historyData.get(i);
            // Every record needs a non-null type here, since equals is called on it directly.
            String type = (String) hm.get(TYPE_COLUMN);
            if (!type.equals("URL") && !type.equals("URI")) {
                if (type.equals("CARD")) {
                    cardList.add(hm);
                } else if (type.equals("EMAIL_ADDRESS")) {
                    emailList.add(hm);
                } else if (type.equals("TEL")) {
                    telphoneList.add(hm);
                } else if (type.equals("SMS")) {
                    messageList.add(hm);
                } else {
                    //其他类型的都可以作为文本扫描历史信息
                    textList.add(hm);
                }
            } else {
                //扫描到二维码URL
                urlList.add(hm);
            }
        }
        /*把分类数组放到data数组中，最终使用的adapter即由data和grouData数组确定*/
        data = new ArrayList<ArrayList<HashMap<String, Object>>>();

        // Only non-empty buckets become groups, in the fixed order URL, text, card, email, phone,
        // SMS, so group indices shift with the data. With only text and SMS records, text is group
        // 0 and SMS is group 1. groupData and data are appended together so that index i in one
        // matches index i in the other.
        if (urlList.size() != 0) {
            groupData.add("网址");
            data.add(urlList);
        }

        if (textList.size() != 0) {
            groupData.add("文本信息");
            data.add(textList);
        }

        if (cardList.size() != 0) {
            groupData.add("名片");
            data.add(cardList);
        }

        if (emailList.size() != 0) {
            groupData.add("电子邮件");
            data.add(emailList);
        }

        if (telphoneList.size() != 0) {
            groupData.add("电话");
            data.add(telphoneList);
        }

        if (messageList.size() != 0) {
            groupData.add("短信");
            data.add(messageList);
        }

        /*按类型分组的自定义适配器*/
        listView.setAdapter(new HistoryRecordListAdapter(this, data, groupData, TYPE));
        // Unless a group of this mode was expanded since the last reset, every group index is
        // stored as a string. The stored set is then replayed, so right after initListView all
        // groups open. The set holds positions, not group names.
        if (!hasTypeGroupExpanded) {
            for (int i = 0; i < groupData.size(); i++) {
                expandedTypeGroup.add(i + "");
            }
        }
        for (String s : expandedTypeGroup) {
            listView.expandGroup(Integer.parseInt(s));
        }
    }

    /**
     * init list view
     * 显示列表项的信息
     */
    private void initTimeListView() {
        // Same layout steps as the type view, with the button colours swapped.
        historyType = TIME;
        timeClassify.setTextColor(Color.WHITE);
        typeClassify.setTextColor(Color.BLACK);
        timeClassify.setBackgroundColor(ColorUtil.TONGPAI_COLOR);
        typeClassify.setBackgroundColor(Color.WHITE);
        groupData = new ArrayList<String>();
        data = new ArrayList<ArrayList<HashMap<String, Object>>>();

        // Distinct date keys are kept in an ArrayList, so groups appear in the order their first
        // record appears in historyData, not sorted.
        ArrayList<String> timeSet = new ArrayList<String>();
        for (int i = 0; i < historyData.size(); i++) {
            String time = (String) historyData.get(i).get(TIME_COLUMN);
            //取时间中的日期部分作为分组
            String[] split = time.split(" ");
            // Only the text before the first space is kept, so a time stored as "D T" groups under
            // "D". A value without a space is used whole.
            time = split[0];
            if (!timeSet.contains(time)) {
                timeSet.add(time);
            }
        }
        /*按照时间的不同把扫描历史归成不同的组*/
        for (String s : timeSet) {
            // Each date key scans the whole record list again, so building takes keys times
            // records steps. A record joins a group when its full time string starts with that
            // key, which includes the record the key was taken from.
            groupData.add(s);
            ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < historyData.size(); i++) {
                HashMap<String, Object> hm = historyData.get(i);
                String time = (String) hm.get(TIME_COLUMN);
                if (time.startsWith(s)) {
                    list.add(hm);
                }
            }
            data.add(list);
        }

        /*在上面的数据项中设置完成适配器所需的数据项，然后发送到适配器中*/
        /**自定义的历史记录适配器*/
        listView.setAdapter(new HistoryRecordListAdapter(this, data, groupData, TIME));
        // Same expansion replay as the type view, using the time set and the time flag.
        if (!hasTimeGroupExpanded) {
            for (int i = 0; i < groupData.size(); i++) {
                expandedTimeGroup.add(i + "");
            }
        }
        for (String s : expandedTimeGroup) {
            listView.expandGroup(Integer.parseInt(s));
        }
    }

    /** 添加监听 */
    private void addListener() {
        // One shared listener serves all four buttons and tells them apart by comparing the
        // clicked view.
        delete.setOnClickListener(listener);
        search.setOnClickListener(listener);
        timeClassify.setOnClickListener(listener);
        typeClassify.setOnClickListener(listener);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The radio choice only changes the hint and searchType. The next search passes
                // searchType to HistoryManager.
                if (checkedId == R.id.search_name) {
                    content.setHint(R.string.enter_barcode_name);
                    searchType = NAME;
                } else {
                    content.setHint(R.string.enter_barcode_time);
                    searchType = TIME;
                }
            }
        });
        /**
         * 二级条目的单击事件处理
         */
        listView.setOnChildClickListener(childListener);
        /**
         * 对于二级列表项长时间按下的处理函数
         */
        listView.setOnItemLongClickListener(childLongClickListener);
        /**
         * 对于一级列表项展开事件的处理，一级列表项为时间或类型分组
         */
        listView.setOnGroupExpandListener(onGroupExpandListener);
    }

    /**
     * 二级条目长时间按住的时候会显示，删除条目之类的操作
     */
    private AdapterView.OnItemLongClickListener childLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
            // Group and child positions are read from tags on the row view, because the long-click
            // callback only gives a flat list position. A child position of -1 opens no dialog.
            final int groupPosition = (Integer) v.getTag(R.id.group_position_id);
            final int childPosition = (Integer) v.getTag(R.id.child_position_id);
            if (childPosition != -1) {
                parseLongClick(groupPosition, childPosition);
            }
            // A long press that opened the dialog is consumed, so no click follows it.
            return childPosition != -1;
        }
    };

    private ExpandableListView.OnGroupExpandListener onGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {
        @Override
        public void onGroupExpand(int groupPosition) {
            // Marks the current mode as having an expanded group, so the next direct init call
            // replays the stored set instead of refilling it with every index. Groups the user
            // opens are not added to the set.
            if (groupPosition >= 0) {
                switch (historyType) {
                    case TIME:
                        hasTimeGroupExpanded = true;
                        break;
                    case TYPE:
                        hasTypeGroupExpanded = true;
                        break;
                }
            }
        }
    };

    /**
     * 单击动态展开的二级条目的时候响应事件
     */
    private ExpandableListView.OnChildClickListener childListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
            // Vibrates for 70 ms as feedback, then opens the record. Returning true marks the
            // click as handled.
            vibrator.vibrate(70);
            parse(groupPosition, childPosition);
            return true;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Touches not consumed by a child view reach here. Hiding the keyboard on press-down
            // dismisses it when the user taps empty space.
            HideSoftInputUtil.hideSoftInput(HistoryRecord.this);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 长按二级条目的时候，对条目进行相应的处理
     *
     * @param groupPosition
     * @param childPosition
     */
    private void parseLongClick(final int groupPosition, final int childPosition) {
        vibrator.vibrate(70);
        // The record and its time are captured now, so the dialog actions still act on this record
        // when they run later. The time string is also the key used for deletion.
        final HashMap<String, Object> hm = data.get(groupPosition).get(childPosition);
        final String timestamp = (String) hm.get(TIME_COLUMN);
        ListViewDialog dialog = new ListViewDialog(HistoryRecord.this, "提示");
        dialog.hideTips();
        dialog.hideButtonLayout();
        dialog.initListView(new String[]{"查看", "重命名", "删除", "取消"});
        dialog.setOnClickListener(new OnListViewDialogClickListener() {

            @Override
            public void onRightButtonClick() {

            }

            @Override
            public void onLeftButtonClick() {

            }

            @Override
            public void onItemClick(int position) {
                // Items map by index: 0 view, 1 rename, 2 delete. Index 3 (cancel) matches no
                // case, so nothing is done here.
                switch (position) {
                    case 0:
                        parse(groupPosition, childPosition);
                        break;
                    case 1:
                        // Passes the record's text, which showInputDialog hands to HistoryManager
                        // to identify the record to relabel.
                        showInputDialog((String) hm.get(TEXT_COLUMN));
                        break;
                    case 2:
                        // Delete is keyed by the record's time. The full list is then reloaded and
                        // redrawn, which also drops any search filter and resets the expanded
                        // groups.
                        historyManager.deleteHistoryItem(timestamp);
                        historyData = historyManager.buildHistoryItems(-1, null);
                        initListView();
                        break;
                }
            }
        });
    }

    /**
     * show input dialog
     * 通过这个函数实现重命名对话框的显示；
     *
     * @param name 需要重命名的记录内容
     */
    private void showInputDialog(final String name) {
        final InputDialog dialog = new InputDialog(this);
        dialog.setTips("请输入新名称：");
        dialog.setHints("请在此处输入新名称");
        dialog.setLeftBtn("取消");
        dialog.setRightBtn("确定");
        dialog.show("提示", new OnOkButtonClickListener() {

            @Override
            public void doJob(String text) {
                // An empty entry keeps the dialog open and shows a toast. Otherwise the alias is
                // saved against the original text and the full list is reloaded.
                if (!TextUtils.isEmpty(text)) {
                    dialog.dismiss();
                    historyManager.updateHistoryItemAlias(name, text);
                    historyData = historyManager.buildHistoryItems(-1, null);
                    initListView();
                } else {
                    ToastUtil.toastShort(HistoryRecord.this, "请输入二维码的新名称");
                }
            }
        });
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.equals(delete)) {
                // data has one entry per non-empty group, so size 0 means no records are shown.
                // Otherwise this screen is finished and its class pushed on ActivityStack, so the
                // delete screen can return here via pop.
                if (data.size() == 0) {
                    ToastUtil.toastShort(HistoryRecord.this, "没有可删除的记录");
                } else {
                    Intent intent = new Intent(HistoryRecord.this, DeleteRecord.class);
                    finish();
                    ActivityStack.activityStack.push(HistoryRecord.class);
                    startActivity(intent);
                }
            } else if (v.equals(search)) {
                //搜索框为空的时候，若已搜索过则查询所有的记录，并且更新历史记录
                if (TextUtils.isEmpty(content.getText().toString())) {
                    // With an empty box, a prior search lets the button restore the full list.
                    // Before any search it only warns.
                    if (hasSearched) {
                        //隐藏键盘
                        HideSoftInputUtil.hideSoftInputFromWindow(HistoryRecord.this);
                        //获得所有的记录数据项
                        historyData = historyManager.buildHistoryItems(-1, null);
                        ToastUtil.toastLong(HistoryRecord.this, "共为您找到" + historyData.size() + "条记录");
                        initListView();
                    } else {
                        ToastUtil.toastShort(HistoryRecord.this, "搜索内容不能为空");
                    }
                } else {
                    HideSoftInputUtil.hideSoftInputFromWindow(HistoryRecord.this);
                    // doSearch reads the box, so it must run before the text is cleared. Clearing
                    // it afterwards means the next empty-box click restores all records, as the
                    // new hint says.
                    hasSearched = true;
                    doSearch();
                    content.setText("");
                    content.setHint("点击搜索获取所有记录");
                }
            } else if (v.equals(timeClassify)) {
                // The classify buttons call the init methods directly, skipping the reset in
                // initListView, so stored expansion state is kept.
                initTimeListView();
            } else if (v.equals(typeClassify)) {
                initTypeListView();
            }
        }
    };

    /**
     * init listView
     * 按照当前的分类方式（时间或类型）重新显示历史记录
     */
    private void initListView() {
        //重置展开状态
        hasTimeGroupExpanded = false;
        // Clearing both modes' state means the next build expands every group again.
        hasTypeGroupExpanded = false;
        expandedTimeGroup.clear();
        expandedTypeGroup.clear();
        // Only TIME and TYPE are ever assigned to historyType in this class, so one of the two
        // builders always runs.
        switch (historyType) {
            case TIME:
                initTimeListView();
                break;
            case TYPE:
                initTypeListView();
                break;
        }
    }

    /**
     * do search
     * 按照当前的搜索条件（名称或时间）查询历史记录并刷新列表
     */
    private void doSearch() {
        // searchType is NAME (0) or TIME (1), set from the radio group. The unfiltered loads
        // elsewhere pass -1 and null instead.
        historyData = historyManager.buildHistoryItems(searchType, content.getText().toString());
        if (historyData.size() == 0) {
            ToastUtil.toastShort(this, "没有搜索到相关记录");
        } else {
            ToastUtil.toastLong(this, "共为您找到" + historyData.size() + "条记录");
        }
        initListView();
    }

    @Override
    protected void onResume() {
        // Views and listeners are set up on every resume and the full list is reloaded. Returning
        // from another screen therefore shows all records with every group expanded, replacing any
        // earlier search result.
        findViews();
        addListener();
        historyData = historyManager.buildHistoryItems(-1, null);
        initListView();
        super.onResume();
    }

    /** go back */
    private void goBack() {
        // After finish, isFinishing is true, so a second back press while closing does not pop
        // ActivityStack again.
        if (isFinishing())
            return;
        finish();
        // The previous screen's class comes from ActivityStack, so pop needs an entry there at
        // this point.
        Intent intent = new Intent(HistoryRecord.this, ActivityStack.activityStack.pop());
        startActivity(intent);
    }

    /**
     * 返回键返回上一个界面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        // The event is still passed on after goBack, so the default back handling also runs.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        /*退出的时候，重置搜索标志*/
        hasSearched = false;
        super.onDestroy();
    }

    /**
     * parse barcode format & text & type
     * 分析二维码格式以及内容
     */
    private void parse(int groupPosition, int childPosition) {
        // Looks up the record by group and child position in data, matching the layout last given
        // to the adapter.
        HashMap<String, Object> hm = data.get(groupPosition).get(childPosition);
        if (hm != null) {
            //二维码条码、条形码格式
            String format = (String) hm.get(FORMAT_COLUMN);
            //二维码或者条形码类别，网址等
            String type = (String) hm.get(TYPE_COLUMN);
            //二维码或者条形码的内容
            String barcode = (String) hm.get(TEXT_COLUMN);
            String fullText = barcode;
            // For types other than TEXT, URL and URI, the text up to and including the first colon
            // is dropped, so "TEL:123" becomes "123". Text without a colon is kept whole.
            if (!type.equals("TEXT") && !type.equals("URL") && !type.equals("URI")) {
                if (barcode.indexOf(":") != -1) {
                    barcode = barcode.substring(barcode.indexOf(":") + 1);
                }
            }
            //更新该条目的时间
            historyManager.updateHistoryItemTime(fullText, (String) hm.get(TIME_COLUMN));
            // The full unstripped text and the old time identify the record whose time is updated
            // first. BarcodeParser then handles the stripped content, given this activity and its
            // class.
            new BarcodeParser(HistoryRecord.this, HistoryRecord.class).parseBarcode(format, type, barcode, null);
        }
    }
}
