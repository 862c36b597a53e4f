/*
 * Shows a splash screen with a bold custom-font label and a frame animation, waits about 3.1
 * seconds in a background AsyncTask, then opens Principal with a slide transition and closes
 * itself. The layout, font and animation are set up in onCreate before the task starts. The
 * animation starts in the window focus callback, when the view is attached to a window, and stops
 * in onPostExecute just before abrirApp hands control to Principal.
 */
package com.sylazo.optimizadorBateria;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

public class Presentacion extends Activity {

    private AnimationDrawable splashAnimation;
    private ImageView imageCargando;
    private TextView labelCargando;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_presentacion);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Typeface fuenteRegular = Typeface.createFromAsset(getAssets(), "fonts/regular.otf");
        labelCargando = (TextView) findViewById(R.id.labelCargando);
        labelCargando.setTypeface(fuenteRegular, Typeface.BOLD);

        imageCargando = (ImageView) findViewById(R.id.imageCargando);
        imageCargando.setBackgroundResource(R.drawable.anim_cargando);
        // The background must be set on the line above before this call, so the cast gets the
        // frame animation from anim_cargando.
        splashAnimation = (AnimationDrawable) imageCargando.getBackground();

        TareaPresentacion tareaPresentacion = new TareaPresentacion();
        tareaPresentacion.execute();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        splashAnimation.start();
    }


    /**
     * finish() drops the splash from the back stack, so pressing back in Principal does not return
     * here.
     */
    private void abrirApp () {
        startActivity(new Intent(this, Principal.class));
        // Must come right after startActivity for the left_in and left_out animations to apply to
        // this switch.
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        finish();
    }


    /**
     * Non-static inner class, so onPostExecute can reach splashAnimation and abrirApp of the
     * enclosing activity.
     */
    public class TareaPresentacion extends AsyncTask<Integer, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Integer... objects) {
            try {
                // An interruption is ignored, so the task still returns true and the app still
                // opens.
                Thread.sleep(3000);
            } catch (InterruptedException e) {}
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {}
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread after the roughly 3.1 second background wait, and opens Principal.
            splashAnimation.stop();
            abrirApp();
        }
    }

}
