/*
 * Loads a Lottie animation from an assets folder that holds data.json and an images subfolder,
 * then plays it, swallowing any exception.
 */
package com.telnovo.partnersminiscreentester.utilities;

import com.airbnb.lottie.LottieAnimationView;

public class LottieHelper {
    public static void playAnimation(LottieAnimationView lottieAnimationView, String assetsPath,boolean infinite) {
        try{
            lottieAnimationView.setImageAssetsFolder(assetsPath + "/images/");
            lottieAnimationView.setAnimation(assetsPath + "/data.json");
            // -1 repeats the animation indefinitely
            if(infinite) lottieAnimationView.setRepeatCount(-1);
            lottieAnimationView.playAnimation();
        }catch (Exception ignored){}
    }
}
