/*
 * Runs a loading animation in which three images play the same animation resource in a staggered,
 * endless cycle. Each constructor inflates the layout into this LinearLayout and calls initView,
 * which finds the images. Through setAnimation it then loads a separate animation per image and
 * starts the first one. From then on the Listener callbacks drive everything. Each animation's
 * start schedules the next image 500 ms later, the third schedules the first again, and each
 * animation's end clears and hides its own image.
 */
package com.elvevia.elvevia.widget;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvevia.elvevia.R;

public class LoadingView extends LinearLayout {
    public Animation mAnimation_one, mAnimation_two, mAnimation_three;
    public ImageView img_one, img_two, img_three;
    public View view;

    public LoadingView(Context context) {
        super(context);
        // With this as the root, the layout is attached here, so view is the container whose
        // children initView looks up.
        view = inflate(context, R.layout.loading_view, this);
        initView(context);
    }

    public LoadingView(Context context,  @Nullable AttributeSet attrs) {
        super(context, attrs);
        view = inflate(context, R.layout.loading_view, this);
        initView(context);
    }

    public LoadingView(Context context,  @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        view = inflate(context, R.layout.loading_view, this);
        initView(context);
    }

    public void initView(Context context) {
        img_one = (ImageView) view.findViewById(R.id.img_one);
        img_two = (ImageView) view.findViewById(R.id.img_two);
        img_three = (ImageView) view.findViewById(R.id.img_three);
        setAnimation(context);
    }

    public void setAnimation(Context context) {
        // Each image gets its own Animation object, so the three can run and report to their own
        // listeners independently even though they come from one resource.
        mAnimation_one = AnimationUtils.loadAnimation(context, R.anim.loading_view_animation);
        mAnimation_two = AnimationUtils.loadAnimation(context, R.anim.loading_view_animation);
        mAnimation_three = AnimationUtils.loadAnimation(context, R.anim.loading_view_animation);

        mAnimation_one.setAnimationListener(new Listener(1));
        mAnimation_two.setAnimationListener(new Listener(2));
        mAnimation_three.setAnimationListener(new Listener(3));

        // Only the first image is started here; the other two begin through Listener callbacks.
        img_one.startAnimation(mAnimation_one);
    }
    /**
     * The type value 1, 2 or 3 tells which image the animation belongs to; any other value falls
     * through to the empty default branches.
     */
    class Listener implements Animation.AnimationListener{
        public int type;
        public Listener(int ty){
            type = ty;
        }
        @Override
        public void onAnimationStart(Animation animation) {
            switch (type){
                case 1:
                    // A Handler made here binds to the thread running the callback, the UI thread
                    // for view animations, so the delayed start touches views there. The 500 ms
                    // counts from this animation's start, not its end, so images overlap whenever
                    // the animation lasts longer than that.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            img_two.startAnimation(mAnimation_two);
                            img_two.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                    break;
                case 2:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            img_three.startAnimation(mAnimation_three);
                            img_three.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                    break;
                case 3:
                    // Restarting the first image closes the loop one, two, three, one, each step
                    // 500 ms after the previous start, with no stop condition in this class.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            img_one.startAnimation(mAnimation_one);
                            img_one.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                    break;
                default:

                    break;
            }

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            switch (type){
                case 1:
                    // Clearing and hiding after each run keeps an image visible only while its
                    // animation plays, until the cycle makes it visible again.
                    img_one.clearAnimation();
                    img_one.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    img_two.clearAnimation();
                    img_two.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    img_three.clearAnimation();
                    img_three.setVisibility(View.INVISIBLE);
                    break;
                default:

                    break;
            }

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
