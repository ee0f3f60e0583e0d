/*
 * Shows a no-title, non-cancelable dialog fragment with a title, an input field, a tip line and
 * cancel and confirm buttons. Chained setters store the title, hint, tip and tip color in fields
 * and then call refreshUI, which pushes them into whichever views exist, so the setters work
 * before or after the view is built. onViewCreated binds the views, wires the buttons and applies
 * the stored values. Confirm hands the typed text to the EditResultListener. A single internal
 * watcher forwards edits to an optional TextWatcher, and the first flag set by show gates
 * forwarding of afterTextChanged.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.FunSDK;
import com.xm.csee.R;

public class EditTextDialog extends DialogFragment {
    private EditText editText;
    private TextView tvConfirm, tvTitle, tvTip;

    private String text = "";
    private String hint = "";
    private String tip = "";
    private int color = Color.BLACK;
    private EditResultListener listener;
    private TextWatcher textWatcher;
    /**
     * Set by show and cleared at the end of onViewCreated; it gates forwarding of
     * afterTextChanged.
     */
    private boolean first = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragment_style);
        // Back and outside taps do not close the dialog, so only the cancel and confirm buttons
        // dismiss it.
        setCancelable(false);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root does not get layout params from a
        // container.
        return inflater.inflate(R.layout.edit_text_dialog, null);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editText = view.findViewById(R.id.edit_text);

        tvConfirm = view.findViewById(R.id.modify_ok);
        tvTitle = view.findViewById(R.id.dialog_title);
        tvTip = view.findViewById(R.id.tip);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field before dismissing runs the watcher chain below with empty
                // text; the result listener is not called on cancel.
                editText.setText("");
                dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entered value is passed on without changing the title that refreshUI shows.
                String value = editText.getText().toString();
                if (listener != null) {
                    listener.onResult(value);
                }
                dismiss();
            }
        });


        // Registered once per view, it delegates to the textWatcher field, so
        // setTextChangedListener can swap or clear the target at any time without registering
        // again.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textWatcher != null) {
                    textWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textWatcher != null) {
                    textWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textWatcher != null) {
                    // An afterTextChanged while the flag is set is not forwarded, and any
                    // afterTextChanged clears the flag, even with no watcher set.
                    if (!first) {
                        textWatcher.afterTextChanged(s);
                    }
                }
                first = false;
            }
        });
        // Applies values stored by setters that were called before the view existed.
        refreshUI();
        first = false;
    }

    /**
     * Each view is null-checked because setters call this before onViewCreated has bound the
     * views; in that case only the fields change and the values are applied later.
     */
    public EditTextDialog refreshUI() {
        if (editText != null) {
            editText.setHint(hint);
        }
        if (tvTitle != null) {
            tvTitle.setText(text);
        }
        if (tvConfirm != null) {
            tvConfirm.setText(FunSDK.TS("confirm"));
        }
        if (tvTip != null) {
            tvTip.setText(tip);
            tvTip.setTextColor(color);
        }
        return this;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Reads the live field, so the view must already have been created.
     */
    public String getText() {
        return editText.getText().toString();
    }

    //设置标题
    public EditTextDialog setTitle(String text) {
        this.text = text;
        refreshUI();
        return this;
    }

    //设置提示文字
    public EditTextDialog setHintText(String text) {
        this.hint = text;
        refreshUI();
        return this;
    }

    //设置提示
    public EditTextDialog setTip(String tip) {
        this.tip = tip;
        refreshUI();
        return this;
    }

    public EditTextDialog setEditListener(EditResultListener listener) {
        this.listener = listener;
        return this;
    }

    public EditTextDialog setTextChangedListener(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
        return this;
    }

    public EditTextDialog setTipTextColor(int color) {
        this.color = color;
        refreshUI();
        return this;
    }


    /**
     * Acts only on a confirm button that is already bound and stores nothing, so it has no effect
     * if called before onViewCreated.
     */
    public EditTextDialog setEnable(boolean enable, int color) {
        if (tvConfirm != null) {
            tvConfirm.setEnabled(enable);
            tvConfirm.setTextColor(color);
        }
        return this;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // Set after super.show, which commits the fragment transaction to run later, so the flag
        // is already set when onViewCreated runs.
        first = true;
    }

    /**
     * No-op TextWatcher, so callers can override only the callbacks they need.
     */
    public static class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    public interface EditResultListener {
        void onResult(String s);
    }
}
