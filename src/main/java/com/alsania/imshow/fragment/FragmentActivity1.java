package com.alsania.imshow.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsania.imshow.R;

import java.io.File;

/**
 * 第一个页面：拍一拍。The one control photographs a card and sends it for recognition through
 * FragmentActivity2's 拍名片 code (permission check, camera, compress, upload).
 */
public class FragmentActivity1 extends FragmentActivity2 {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        cameraSavePath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
        View root = inflater.inflate(R.layout.fragment1, container, false);
        root.findViewById(R.id.paiyipai).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPermission();
            }
        });
        return root;
    }
}
