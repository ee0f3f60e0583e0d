/*
 * Shows a titleless dialog that lists two localized options and reports the one the user picks.
 * onCreateView inflates the layout, wires the cancel and confirm buttons, then calls initData to
 * build the adapter. Tapping a row stores its text in selectedOption and redraws the list, so the
 * adapter highlights the matching row. Confirm passes selectedOption to the registered listener
 * and closes the dialog, while cancel only closes it. setCurSelectedOption works before or after
 * the view exists, because the adapter reads selectedOption each time it draws a row.
 */
package com.sydevia.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;
import com.mobile.base.BaseActivity;
import com.xm.csee.R;

import java.util.ArrayList;

public class SingleSelectionDlg extends DialogFragment implements View.OnClickListener{
    private View layout;
    private ListView listView;
    private OptionAdapter adapter;
    /**
     * Holds the text of the chosen row, not its position, so a value passed in from outside
     * highlights a row only when it matches one of the option strings. It stays null until it is
     * set or a row is tapped, and null is what the listener receives if confirm is pressed first.
     */
    private String selectedOption;
    private OnSingleSelectionListener singleSelectionLs;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NO_TITLE,
                R.style.SimpleDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.dlg_single_selection, container, false);
        listView = (ListView) layout.findViewById(R.id.option_lv);
        layout.findViewById(R.id.tv_cancel).setOnClickListener(this);
        layout.findViewById(R.id.tv_sure).setOnClickListener(this);

        BaseActivity.InitItemLaguage((ViewGroup) layout);
        initData();
        return layout;
    }

    /**
     * The options are built in a fixed order, and their displayed strings are also the values
     * compared and reported, so changing these keys changes what callers receive.
     */
    private void initData() {
        ArrayList<String> list = new ArrayList<>();
        list.add(FunSDK.TS("every_day"));
        list.add(FunSDK.TS("Only"));
        adapter = new OptionAdapter(getContext(), list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedOption = (String) adapter.getItem(position);
                // The whole list is redrawn so the previous row loses its highlight and the tapped
                // row gains it.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Before onCreateView runs the adapter is still null, so only the value is stored, and the
     * first draw of the list picks it up.
     */
    public void setCurSelectedOption(String option) {
        this.selectedOption = option;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // There is no break here, so after the listener is notified, control falls through to
            // the cancel case and confirm also dismisses the dialog.
            case R.id.tv_sure:
                if (singleSelectionLs != null) {
                    singleSelectionLs.onOptionSelected(selectedOption);
                }
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    public void setOnSingleSelectionListener(OnSingleSelectionListener singleSelectionLs) {
        this.singleSelectionLs = singleSelectionLs;
    }

    /**
     * Backs the option list with a plain string list. getItemId always returns 0, so rows are
     * identified only by their position.
     */
    class OptionAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<String> optionList;

        public OptionAdapter(Context context, ArrayList optionList) {
            inflater = LayoutInflater.from(context);
            this.optionList = optionList;
        }

        @Override
        public int getCount() {
            return optionList == null ? 0 : optionList.size();
        }

        @Override
        public Object getItem(int position) {
            return optionList == null ? null : optionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.item_single_selection, viewGroup, false);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.leftIv = (ImageView) view.findViewById(R.id.iv_left);
            viewHolder.rightTv = (TextView) view.findViewById(R.id.tv_right);

            String option = (String) getItem(position);
            viewHolder.rightTv.setText(option);
            // The highlighted row gets the theme-colored text and the selected check icon. Every
            // other row is set back to the normal color and icon, which matters because recycled
            // views keep their last state.
            if (StringUtils.contrast(option, selectedOption)) {
                viewHolder.rightTv.setTextColor(getResources().getColor(com.ui.libs.R.color.theme_color));
                viewHolder.leftIv.setImageResource(R.drawable.correct_sel);
            } else {
                viewHolder.rightTv.setTextColor(getResources().getColor(R.color.login_page_color));
                viewHolder.leftIv.setImageResource(R.drawable.correct_nor);
            }
            return view;
        }

        class ViewHolder {
            ImageView leftIv;
            TextView rightTv;
        }
    }

    public interface OnSingleSelectionListener {
        void onOptionSelected(String option);
    }
}
