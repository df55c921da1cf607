/*
 * A generic text-entry screen that another screen opens with extras and that returns the entered
 * text under "result". onCreate reads type (1 single line, 2 multiple line), max, min, hint, title
 * and text. Absent or blank values fall back to defaults; it then shows the matching layout and
 * fills it in. Both edit fields get a watcher that trims input past maxLength and keeps the count
 * label as length/max. The finish button checks the trimmed length against minLength before
 * returning, and onResume/onPause report a page to TCAgent only when the title equals the
 * class-name prompt string.
 */
package com.talrorel.teacher.home.NetworkClass;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.tendcloud.tenddata.TCAgent;

import org.apache.commons.lang3.StringUtils;

public class InputStringActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Picks which layout onCreate shows and which edit field onClick reads; values other than 1 or
     * 2 match neither case.
     */
    private int inputType;
    private LinearLayout singleLineLayout;
    EditText singleLineEdit;
    private ImageView deleteButton;
    private LinearLayout multipleLineLayout;
    EditText multipleLineEdit;
    TextView countView;
    private String title;
    private String text;
    private String hint;
    /**
     * Package-visible because the anonymous watchers read it; it both caps the input and forms the
     * denominator of the count label.
     */
    int maxLength;
    private int minLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_string);
        showBackButton();
        setRightButton(R.string.finish, 0, this);

        //1: single line, 2: multiple line
        inputType = getIntent().getIntExtra("type", 1);

        //输入的最大长度
        maxLength = getIntent().getIntExtra("max", 25);

        //输入的最少长度
        minLength = getIntent().getIntExtra("min", 0);

        //输入提示语
        hint = getIntent().getStringExtra("hint");
        // StringUtils.isBlank is true for null, empty and whitespace-only strings, so any of them
        // falls back to the default.
        hint = StringUtils.isBlank(hint) ? getString(R.string.please_input) : hint;

        //输入标题
        title = getIntent().getStringExtra("title");
        title = StringUtils.isBlank(title) ? getString(R.string.input) : title;

        //初始文本
        text = getIntent().getStringExtra("text");
        // Set to "" when blank, so text.length() below cannot fail on a missing extra.
        text = StringUtils.isBlank(text) ? "" : text;

        //setting title ui
        setTitle(title);

        //setting content ui
        singleLineLayout = (LinearLayout) findViewById(R.id.ll_single_line);
        multipleLineLayout = (LinearLayout) findViewById(R.id.ll_multiple_line);

        singleLineEdit = (EditText) findViewById(R.id.et_single);
        deleteButton = (ImageView) findViewById(R.id.iv_delete);
        deleteButton.setOnClickListener(this);
        multipleLineEdit = (EditText) findViewById(R.id.et_multiple);
        countView = (TextView) findViewById(R.id.tv_count);
        // Shows the starting count, for example "0/25" with no initial text and the default max.
        countView.setText(text.length() + "/" + maxLength);

        // Attached before the switch below calls setText, so pre-filled text also passes through
        // the length check and count update.
        singleLineEdit.addTextChangedListener(new TextWatcher() {
            boolean active = true;
            CharSequence lastText;
            int selectionStart;
            int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Keeps the sequence seen before the edit; afterTextChanged checks its length
                // against maxLength.
                lastText = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = singleLineEdit.getSelectionStart();
                selectionEnd = singleLineEdit.getSelectionEnd();
                // When over the limit, the text from one character before the cursor through the
                // selection end is deleted, set back into the field, and the cursor returned to
                // its earlier start.
                if (lastText.length() > maxLength) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    singleLineEdit.setText(s);
                    singleLineEdit.setSelection(tempSelection);
                }
                // Refreshed on every change, for example "12/25" after twelve characters.
                countView.setText(s.length() + "/" + maxLength);
            }
        });

        // Applies the single-line watcher's limit and count logic to the multiple-line field; both
        // watchers write to the same countView, and only one field is visible.
        multipleLineEdit.addTextChangedListener(new TextWatcher() {
            boolean active = true;
            CharSequence lastText;
            int selectionStart;
            int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                lastText = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = multipleLineEdit.getSelectionStart();
                selectionEnd = multipleLineEdit.getSelectionEnd();
                if (lastText.length() > maxLength) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    multipleLineEdit.setText(s);
                    multipleLineEdit.setSelection(tempSelection);
                }
                countView.setText(s.length() + "/" + maxLength);
            }
        });

        // Any type other than 1 or 2 changes neither layout's visibility and fills in no field.
        switch (inputType) {
            case 1://single line
                singleLineLayout.setVisibility(View.VISIBLE);
                multipleLineLayout.setVisibility(View.GONE);

                singleLineEdit.setHint(hint);
                singleLineEdit.setText(text);

                break;
            case 2://multiple line
                singleLineLayout.setVisibility(View.GONE);
                multipleLineLayout.setVisibility(View.VISIBLE);

                multipleLineEdit.setHint(hint);
                multipleLineEdit.setText(text);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matching on the class-name prompt string limits tracking to that use of this screen;
        // this must stay in step with the onPageStart check in onResume.
        if(!StringUtils.isBlank(title) && getString(R.string.intput_class_name).equals(title))
            TCAgent.onPageEnd(this,getString(R.string.class_input_classnm_page));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!StringUtils.isBlank(title) && getString(R.string.intput_class_name).equals(title))
            TCAgent.onPageStart(this,getString(R.string.class_input_classnm_page));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clears only the single-line field, the one the delete icon belongs to.
            case R.id.iv_delete:
                //清除
                singleLineEdit.setText("");
                break;
            case R.id.rl_right:
                //完成
                String result = "";
                // With a type other than 1 or 2 neither case runs, so no minimum check applies and
                // result stays "".
                switch (inputType) {
                    case 1://single line
                        result = singleLineEdit.getText().toString();
                        // The check uses the trimmed length, so with min 2 the input " a " counts
                        // as 1 and is refused; the message shows both min and max.
                        if (result.trim().length() < minLength) {
                            showMessage(String.format(getString(R.string.please_input_right_num), minLength, maxLength));
                            return;
                        }
                        break;
                    case 2://multiple line
                        result = multipleLineEdit.getText().toString();

                        if (result.trim().length() < minLength) {
                            showMessage(String.format(getString(R.string.please_input_right_num), minLength, maxLength));
                            return;
                        }
                        break;
                }
                // Whitespace-only input is returned as ""; any other input is returned untrimmed,
                // so " ab " stays " ab ".
                if(result.trim().length() == 0){
                    result = "";
                }
                Intent intent = new Intent();
                intent.putExtra("result", result);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
