/*
 * Shows the activity_chat_room layout under the shared toolbar, with no logic of its own beyond
 * setting the title.
 */
package com.velvevex.androidapp.maker.Activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.R;

/**
 * Target of the "private ad" rows of the image and video grids. It is started without extras and
 * shows the shared toolbar titled "Chat Room".
 */
public class ChatRoomActivity extends AppCompatActivity {

    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room);

        activity = this;
        Methods.toolbar(activity, "Chat Room");
    }
}
