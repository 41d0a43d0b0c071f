/*
 * Wires donate buttons inside numbered containers under a root view. Ids named donate_container_1,
 * donate_container_2 and on are looked up in turn, and in each container found, the view tagged
 * donate_paypal_btn gets a listener that opens a web page through an ACTION_VIEW intent.
 */
package com.zalsavo.asuic.CUSTOM;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class AppDonate {
    public static void init_all_container(View root,Context context){
        //Initialise all donate container
        View donate_container;
        // Numbering starts at 1 and the scan stops at the first missing number, so with containers
        // 1, 2 and 4 only 1 and 2 are wired.
        int cn=1;
        while (true){
            donate_container=root.findViewById(context.getResources().getIdentifier("donate_container_"+(cn), "id", context.getPackageName()));
            if(donate_container!=null){
                //Iterate UI Element inside each container
                View paypal_btn=donate_container.findViewWithTag("donate_paypal_btn");
                if(paypal_btn!=null){
                    paypal_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //Launch intent to donate page
                            Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("https://paypal.me/sampledonor"));
                            context.startActivity(intent);
                        }
                    });
                }
            }else{
                //Stop
                break;
            }
            cn++;
        }
    }
}
