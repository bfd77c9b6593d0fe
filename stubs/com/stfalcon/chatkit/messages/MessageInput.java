// Stand-in for ChatKit's MessageInput (com.stfalcon.chatkit): a text field and a send button.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class MessageInput extends LinearLayout {

    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }

    private EditText input;
    private InputListener listener;

    public MessageInput(Context context) {
        super(context);
        init();
    }

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes in attrs are not read here, unlike ChatKit, which styles the input from them.
        init();
    }

    public MessageInput(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        input = new EditText(getContext());
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getContext());
        send.setText("إرسال");
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (text.isEmpty() || listener == null) return;
                if (listener.onSubmit(text)) input.setText("");
            }
        });
        addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setInputListener(InputListener listener) {
        this.listener = listener;
    }
}
