/*
 * Main screen of a battery saver with four tabs: battery figures read from the "bateria"
 * preferences, modes and alarms kept in numbered preference files, and running apps with their
 * memory share. onCreate starts the battery service if it is not running, binds the views, seeds
 * default data on the first run and loads ads. onResume registers a receiver that redraws the
 * battery tab on "ActualizarDatos" broadcasts, then refreshes the lists. Activating a mode writes
 * system brightness, screen timeout, vibration, ringer, Wi-Fi and Bluetooth settings. Optimizing
 * proposes lower settings based on the battery level, then an AsyncTask kills the listed apps'
 * background processes and reports the summed memory share, after which optimizing is disabled for
 * this activity instance.
 */
package com.sylazo.optimizadorBateria;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.splunk.mint.Mint;

import info.hoang8f.widget.FButton;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Each slot "modosN" or "alarmasN", with N from 0 to 19, is its own preferences file. The slot
 * number is the index that list items carry to the detail dialogs and to the activate and delete
 * handlers.
 */
public class Principal extends Activity {

    private TabHost tabHost;
    private TextView textTiempo, textPorcentaje, textTemperatura, textVoltaje, textTecnologia;
    private ImageView imageBateria;
    private Typeface fuenteRegular;

    private ListView listViewModos, listViewAlarmas,listViewApps;

    /**
     * Created and registered once in onResume and unregistered only in onDestroy, so battery
     * updates keep arriving while the activity is paused.
     */
    private DataUpdateReceiverBateria dataUpdateReceiverBateria;
    /**
     * Shared between progresoOptimizar, which creates and shows it, and
     * TareaOptimizar.onPostExecute, which dismisses it.
     */
    private ProgressDialog progress;
    /**
     * Boxed flag, true from iniciarComponentes until the first optimization task finishes.
     * onResume and optimizar unbox it, so iniciarComponentes must run before either of them or the
     * unboxing throws a NullPointerException.
     */
    private Boolean permitirOptimizar;
    private InterstitialAd mInterstitialAd;
    /**
     * Limits the interstitial to at most one showing per activity instance; set true after loading
     * starts in onCreate and cleared once the ad is shown.
     */
    private boolean mostrarPublicidad;

    /**
     * Hidden every time actualizarListaApps rebuilds the app list.
     */
    private FButton botonForzarDetencion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started before anything else in onCreate, so the remaining setup steps already run
        // inside a crash-reporting session.
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");

        setContentView(R.layout.activity_principal);

        //obtenemos el objeto GoogleAnalytics
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        // Makes the analytics library batch hits and dispatch them periodically instead of sending
        // each hit as it happens.
        analytics.setLocalDispatchPeriod(1800);
        //creamos el Tracker para la aplicacion
        Tracker tracker = analytics.newTracker("UA-XXXXXXXX-X");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
        //------------------------------------------------------------------------------------------
        Intent intent = new Intent(this, ServicioBateria.class);
        // Guard keeps each recreation of this activity from sending another start command to a
        // service that is already running.
        if(!ServicioBateria.isRunning()){
            startService(intent);
        }

        // Views must be bound before onResume uses them; iniciarComponentes also initializes
        // permitirOptimizar, which onResume unboxes.
        iniciarComponentes();
        iniciarDatos();

        //------------------------------------------------------------------------------------------
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        //------------------------------------------------------------------------------------------
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial));
        AdRequest adRequestInterstitial = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequestInterstitial);
        mostrarPublicidad=true;

    }
    @Override
    public void onResume(){
        super.onResume();
        // The null check keeps a single registration, even though onResume runs every time the
        // activity returns to the foreground.
        if(dataUpdateReceiverBateria == null){
            dataUpdateReceiverBateria = new DataUpdateReceiverBateria();
            IntentFilter intentFilter = new IntentFilter("ActualizarDatos");
            registerReceiver(dataUpdateReceiverBateria,intentFilter);
        }
        // Redraws from the stored values at once instead of waiting for the next broadcast.
        actualizarBateria();
        actualizarListaModos();
        actualizarListaAlarmas();
        // The app list is rebuilt only until the first optimization completes; after that it keeps
        // the list that TareaOptimizar built when it finished.
        if(permitirOptimizar){
            actualizarListaApps();
        }
    }
    @Override
    public void onPause(){
        super.onPause();
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Unregisters here, matching the one-time registration in onResume.
        if(dataUpdateReceiverBateria != null)unregisterReceiver(dataUpdateReceiverBateria);
        // A rotation or other configuration change only recreates the activity.
        if(!isChangingConfigurations()){
            finish();
            System.exit(0);
        }
    }

    /**
     * Adds one tab whose indicator is the custom icon-and-label view and whose content is the
     * existing child view with id contentID.
     */
    private void setNewTab(final TabHost tabHost, final String tag,final  int title, final int icon,final  int contentID) {
        final TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        tabSpec.setIndicator(getTabIndicator(tabHost.getContext(), title, icon));
        tabSpec.setContent(contentID);
        tabHost.addTab(tabSpec);
    }
    /**
     * Inflates custom_tab without a parent; its ImageView receives the icon resource and its
     * TextView the title string resource.
     */
    private View getTabIndicator(final Context context,final  int title,final  int icon) {
        final View view = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);

        final ImageView iv = (ImageView) view.findViewById(R.id.imageView);
        iv.setImageResource(icon);
        final TextView tv = (TextView) view.findViewById(R.id.textView);
        tv.setText(title);

        return view;
    }

    /**
     * Must run after setContentView. It creates the four tabs in a fixed order (0 battery, 1
     * modes, 2 alarms, 3 apps), which optimizar and notificacion rely on when they switch tabs,
     * binds every view field and applies the bundled font.
     */
    public void iniciarComponentes(){
        tabHost = (TabHost)findViewById(R.id.tabHost);
        // setup() must be called before tabs can be added to a TabHost that was found by id.
        tabHost.setup();

        TabWidget widget = tabHost.getTabWidget();
        widget.setDividerDrawable(R.drawable.divider_vertical_dark);
        // setShowDividers is only available from API level 11, hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        }
        setNewTab(tabHost,"tab1", R.string.bateria, R.drawable.bateria_white , R.id.tab1);
        setNewTab(tabHost,"tab2", R.string.modos, R.drawable.modos_white, R.id.tab2);
        setNewTab(tabHost,"tab3", R.string.alarmas, R.drawable.alarmas_white, R.id.tab3);
        setNewTab(tabHost,"tab4", R.string.apps, R.drawable.apps_white , R.id.tab4);

        //primer tab seleccionado y con su imagen
        tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(R.id.layoutTab).setBackgroundColor(getResources().getColor(R.color.secondary));
        ((TextView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(R.id.textView)).setTextColor(Color.BLACK);
        // Highlights the tab selected right after setup with the secondary background, black text
        // and the non-white icon; the switch picks that icon by the current tab index.
        ImageView iv = (ImageView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(R.id.imageView);
        switch (tabHost.getCurrentTab()){
            case 0:iv.setImageDrawable(getResources().getDrawable(R.drawable.bateria));
                break;
            case 1:iv.setImageDrawable(getResources().getDrawable(R.drawable.modos));
                break;
            case 2:iv.setImageDrawable(getResources().getDrawable(R.drawable.alarmas));
                break;
            case 3:iv.setImageDrawable(getResources().getDrawable(R.drawable.apps));
                break;
        }
        tabHost.setOnTabChangedListener(new AnimacionTabHost(this,tabHost));
        //---------------------------------------------------------------------------------------------------------
        fuenteRegular = Typeface.createFromAsset(getAssets(), "fonts/regular.otf");

        textTiempo = (TextView)findViewById(R.id.textTiempo);
        textTiempo.setTypeface(fuenteRegular);
        textPorcentaje = (TextView)findViewById(R.id.textPorcentaje);
        textPorcentaje.setTypeface(fuenteRegular);

        textTemperatura = (TextView)findViewById(R.id.textTemperatura);
        textTemperatura.setTypeface(fuenteRegular, Typeface.BOLD);
        textVoltaje = (TextView) findViewById(R.id.textVoltaje);
        textVoltaje.setTypeface(fuenteRegular,Typeface.BOLD);
        textTecnologia = (TextView)findViewById(R.id.textTecnologia);
        textTecnologia.setTypeface(fuenteRegular,Typeface.BOLD);

        imageBateria = (ImageView)findViewById(R.id.imageBateria);
        //---------------------------------------------------------------------------------------------------------
        TextView textLabelTemperatura = (TextView)findViewById(R.id.textLabelTemperatura);
        textLabelTemperatura.setTypeface(fuenteRegular);
        TextView textLabelVoltaje = (TextView)findViewById(R.id.textLabelVoltaje);
        textLabelVoltaje.setTypeface(fuenteRegular);
        TextView textLabelTecnologia = (TextView)findViewById(R.id.textLabelTecnologia);
        textLabelTecnologia.setTypeface(fuenteRegular);

        //---------------------------------------------------------------------------------------------------------
        permitirOptimizar = true;

        listViewModos=(ListView)findViewById(R.id.listViewModos);
        listViewAlarmas=(ListView)findViewById(R.id.listViewAlarmas);

        listViewApps=(ListView)findViewById(R.id.listViewApps);

        // Library button; its visibility is toggled only through mostrarBotonForzarDetencion.
        botonForzarDetencion=(FButton)findViewById(R.id.botonForzarDetencion);
    }

    /**
     * Runs on every onCreate but acts only while "PrimeraEjecucionV2" in "bateria" is absent or
     * true. It then seeds three modes in slots 0–2 and two alarms in slots 0–1, which the dialogs
     * never allow to be deleted, writes a first history point and zeroes the time counters.
     */
    public void iniciarDatos(){
        //OBTENEMOS LA PRIMERA EJECUCION
        SharedPreferences p = getSharedPreferences("bateria", MODE_PRIVATE);
        if (p.getBoolean("PrimeraEjecucionV2",true)){
            //ENTRO POR PRIMERA VEZ (O ACTUALIZO LA APP)
            //INICIALIZO LO SHARED PREFERENCES
            SharedPreferences p1;
            SharedPreferences.Editor e1;
            //MODOS
                p1 = getSharedPreferences("modos0", MODE_PRIVATE);
                // Tiempo is the screen-off timeout in milliseconds, using the same values that
                // visualizarModo labels; 120000 is shown as "2 min".
                e1 = p1.edit();
                e1.putBoolean("Ocupado",true);
                e1.putBoolean("Activado",false);
                e1.putString("Nombre","General");
                e1.putInt("Brillo", 50);
                e1.putInt("Tiempo", 120000);
                e1.putBoolean("Wifi",false);
                e1.putBoolean("Vibracion",true);
                e1.putBoolean("Bluetooth",false);
                e1.putBoolean("Silencio",false);
                e1.commit();
                p1 = getSharedPreferences("modos1", MODE_PRIVATE);
                e1 = p1.edit();
                e1.putBoolean("Ocupado",true);
                e1.putBoolean("Activado",false);
                e1.putString("Nombre", "Ahorro");
                e1.putInt("Brillo",30);
                e1.putInt("Tiempo", 30000);
                e1.putBoolean("Wifi",false);
                e1.putBoolean("Vibracion",false);
                e1.putBoolean("Bluetooth",false);
                e1.putBoolean("Silencio",false);
                e1.commit();
                p1 = getSharedPreferences("modos2", MODE_PRIVATE);
                e1 = p1.edit();
                e1.putBoolean("Ocupado",true);
                e1.putBoolean("Activado",false);
                e1.putString("Nombre","Super Ahorro");
                e1.putInt("Brillo",10);
                e1.putInt("Tiempo", 15000);
                e1.putBoolean("Wifi",false);
                e1.putBoolean("Vibracion",false);
                e1.putBoolean("Bluetooth",false);
                e1.putBoolean("Silencio",true);
                e1.commit();
            //ALARMAS
                p1 = getSharedPreferences("alarmas0",MODE_PRIVATE);
                // Porcentaje is the battery level stored with each alarm. Cargando is true for the
                // full-battery alarm at 100 and false for the low-battery alarm at 10.
                e1 = p1.edit();
                e1.putBoolean("Ocupado", true);
                e1.putBoolean("Activado",false);
                e1.putString("Nombre","Bateria Full");
                e1.putInt("Porcentaje",100);
                e1.putBoolean("Vibracion",false);
                e1.putBoolean("Cargando",true);
                e1.commit();
                p1 = getSharedPreferences("alarmas1",MODE_PRIVATE);
                e1 = p1.edit();
                e1.putBoolean("Ocupado", true);
                e1.putBoolean("Activado",false);
                e1.putString("Nombre","Bateria Baja");
                e1.putInt("Porcentaje",10);
                e1.putBoolean("Vibracion",false);
                e1.putBoolean("Cargando",false);
                e1.commit();
            //HISTORIAL
                p1 = getSharedPreferences("historial",MODE_PRIVATE);
                e1= p1.edit();
                p1 = getSharedPreferences("bateria",MODE_PRIVATE);
                // e1 came from "historial" before p1 was switched to "bateria". This therefore
                // writes into the history file, under the current hour as its key (for example
                // "14"), the percentage stored in "bateria", or 0 when none is stored yet.
                e1.putInt(Integer.toString(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)),p1.getInt("Porcentaje",0));
                e1.commit();
                // Now editing "bateria". Zeroing both counters makes actualizarBateria show its
                // fallback estimate until new values are stored.
                e1= p1.edit();
                e1.putInt("anteriorTiempo",0);
                e1.putInt("Tiempo",0);
                e1.commit();
            //APAGO EL ESTADO PRIMERA EJECUCION--------------------------------------------------------------
            SharedPreferences.Editor e= p.edit();
            // The flag is cleared last; if the process stops before this point, the seeding runs
            // again on the next launch and overwrites the same keys.
            e.putBoolean("PrimeraEjecucionV2",false);
            e.commit();
        }
    }

    public void actualizarBateria(){
        // Reads only the stored "bateria" values and never the live battery state; a missing
        // Porcentaje counts as 0. The image is chosen by range: up to 5 bat0, up to 15 bat1, up to
        // 30 bat2, up to 50 bat3, up to 65 bat4, up to 90 bat5, and above 90 bat6. For example,
        // 40% shows bat3.
        SharedPreferences p = getSharedPreferences("bateria", MODE_PRIVATE);
        // PORCENTAJE BATERIA------------------------------------
        int porcentaje = p.getInt("Porcentaje", 0);
        //IMAGEN DE ACUERDO A LA CARGA
        if (porcentaje <= 5){
            imageBateria.setImageResource(R.drawable.bat0);
        }else{
            if (porcentaje <= 15){
                imageBateria.setImageResource(R.drawable.bat1);
            }else{
                if (porcentaje <= 30){
                    imageBateria.setImageResource(R.drawable.bat2);
                }else{
                    if (porcentaje <= 50){
                        imageBateria.setImageResource(R.drawable.bat3);
                    }else{
                        if (porcentaje <= 65){
                            imageBateria.setImageResource(R.drawable.bat4);
                        }else{
                            if (porcentaje <= 90){
                                imageBateria.setImageResource(R.drawable.bat5);
                            }else{
                                imageBateria.setImageResource(R.drawable.bat6);
                            }
                        }
                    }
                }
            }
        }
        //TEXTO
        textPorcentaje.setText(Integer.toString(porcentaje) + "%");

        //TEMPERATURA-----------------------------------------
        String concatenate;
        // Temperatura is stored in tenths of a degree, so 315 becomes 31°C by integer division. A
        // missing key gives -1 / 10 = 0, which is shown as "0°C".
        if(p.getInt("Temperatura", -1) == 0){
            //A VECES LA TEMPERATURA NO FUNCIONA
            textTemperatura.setText("29°C");
        }else {
            textTemperatura.setText(Integer.toString(p.getInt("Temperatura", -1) / 10) + "°C");
        }
        //Voltaje-------------------------------------------
        float voltaje;
        // Values of 1000 or more are treated as millivolts: 3800 becomes 3.8 and is shown as
        // "3.8V". Smaller values are shown as they are.
        voltaje=p.getInt("Voltaje",0);
        if(voltaje>=1000){
            voltaje = voltaje/1000;
        }
        // Locales that format decimals with a comma get it replaced, so the voltage is shown with
        // a point.
        concatenate = String.format("%.1f", voltaje).replace(",",".");
        textVoltaje.setText(concatenate + "V");

        //tecnologia-----------------------------------------------
        textTecnologia.setText(p.getString("Tecnologia","Tecno"));
        //TPV:(TIEMPO POR PORCENTAJE)------------------------------
        //TIEMPO POR PORCENTAJE (SEGUNDOS * PORCENTAJE)
        int anteriorTiempo = p.getInt("anteriorTiempo",0);//ANTES DE LO ACTUALIZAR
        // The difference between Tiempo and anteriorTiempo is taken as the seconds one percentage
        // point lasts, and it is multiplied by the remaining percentage.
        int Tiempo = p.getInt("Tiempo",0);//Tiempo
        int porcentajeRestantes = porcentaje;
        // Without a previous reading, the estimate is the percentage divided by 10 as hours plus a
        // fixed 5 minutes; 73% shows "07h:05m".
        if (anteriorTiempo == 0){
            //SIN DATOS PREVIOS: TIEMPO ESTIMADO
            textTiempo.setText(String.format("%02dh:%02dm",porcentajeRestantes/10,5));
        }
        else{
            //SACO EL CALCULO PARA TENER UN TIEMPO APROXIMADO
            int tiempoCalculado;
            // Example: Tiempo 5000, anteriorTiempo 4400 and 50% give 600 × 50 = 30000 s, so hora
            // is 8 and minuto is 500 − 480 = 20, shown as "08h:20m". A zero or negative product
            // falls back to percentage/10 hours and 4 minutes.
            tiempoCalculado = (Tiempo - anteriorTiempo) * porcentajeRestantes;
            if (tiempoCalculado<=0){
                //CALCULO NO VALIDO: TIEMPO ESTIMADO
                textTiempo.setText(String.format("%02dh:%02dm", porcentajeRestantes / 10, 4));
            }else {
                int hora = tiempoCalculado / 3600;
                int minuto = (tiempoCalculado / 60) - (hora * 60);
                if (hora >= 35 ){//MAS DE 35 HORAS SON MUY EXAGERADAS
                    textTiempo.setText(String.format("%02dh:%02dm", 35, minuto));
                }else if (porcentajeRestantes == 100 && hora <= 12){//CARGA COMPLETA Y MENOS DE 12 HORAS
                    textTiempo.setText(String.format("%02dh:%02dm", 16, minuto));
                }else{//EL NORMAL
                    textTiempo.setText(String.format("%02dh:%02dm", hora, minuto));
                }
            }
        }
    }
    /**
     * Scans all 20 mode slots in order and lists only the occupied ones, so list positions drift
     * from slot numbers once a slot has been freed. The click handler therefore passes the item's
     * stored index, not its position, to visualizarModo.
     */
    public void actualizarListaModos() {
        final List<ItemsBase> lista;
        lista = new ArrayList<ItemsBase>();
        //--------------------------------------------------------------------------
        for (int i = 0; i < 20; i++) {
            SharedPreferences p = getSharedPreferences("modos" + Integer.toString(i), MODE_PRIVATE);
            if (p.getBoolean("Ocupado", false)) {//SI ESTA OCUPADO ENTONCES VISUALIZO
                lista.add(new ItemsBase("Modo", i % 3, i));
            }
        }

        // Each refresh installs a new adapter and click listener, replacing the previous ones.
        ItemAdapter adaptador = new ItemAdapter(this, lista, getWindow(), this);
        listViewModos.setAdapter(adaptador);
        listViewModos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemsBase item = (ItemsBase) listViewModos.getItemAtPosition(position);
                visualizarModo(item.getIndice());
            }
        });
    }
    /**
     * Same slot scan as for modes; each listed alarm carries its stored Porcentaje (10 when
     * absent) and its slot number.
     */
    public void actualizarListaAlarmas() {
        final List<ItemsBase> lista;
        lista = new ArrayList<ItemsBase>();
        //---------------------------------------------------------
        for (int i = 0; i < 20; i++) {
            SharedPreferences p = getSharedPreferences("alarmas" + Integer.toString(i), MODE_PRIVATE);
            if (p.getBoolean("Ocupado", false)) {//SI ESTA OCUPADO ENTONCES VISUALIZO
                lista.add(new ItemsBase("Alarma", p.getInt("Porcentaje", 10), i));
            }
        }
        ItemAdapter adaptador = new ItemAdapter(this, lista, getWindow(), this);
        listViewAlarmas.setAdapter(adaptador);
        listViewAlarmas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemsBase item = (ItemsBase) listViewAlarmas.getItemAtPosition(position);
                visualizarAlarma(item.getIndice());
            }
        });
    }

    /**
     * For every running process that verificarPaqueteExcluido accepts and whose name equals an
     * installed package name, adds that app's label, package name, icon and memory share. Unlike
     * optimizar, this keeps apps installed under /system/app/.
     */
    private void actualizarListaApps(){
        mostrarBotonForzarDetencion(false);
        final PackageManager pm = getPackageManager();
        final ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ItemsBaseApp> lista= new ArrayList<ItemsBaseApp>();

        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
        // getTotalMemory returns bytes, so the long division by 1000 gives roughly kilobytes, the
        // unit of getTotalPss. Example: MemTotal 2000000 kB is 2048000000 bytes, so memoriaTotal
        // is 2048000, and a process with 20480 kB PSS gets 20480 × 100 / 2048000 = 1.0%.
        double memoriaTotal=getTotalMemory()/1000;

        for(ActivityManager.RunningAppProcessInfo processInfo :infos){
            if(verificarPaqueteExcluido(processInfo.processName)){
                for(ApplicationInfo packageInfo : packages){
                    if(packageInfo.packageName.equals(processInfo.processName)){
                        // Memory is queried for this one pid, so the returned array has a single
                        // entry, which is read at index 0.
                        Debug.MemoryInfo memoryInfo[] = manager.getProcessMemoryInfo(new int[]{processInfo.pid});
                        lista.add(new ItemsBaseApp(packageInfo.loadLabel(getPackageManager()).toString(), packageInfo.packageName, packageInfo.loadIcon(getPackageManager()),memoryInfo[0].getTotalPss()*100/memoriaTotal));
                        // Stops at the first matching package, so each process adds at most one
                        // item.
                        break;
                    }//if
                }//for
            }
        }
        ItemAdapterApp adaptador = new ItemAdapterApp(this, lista, this);
        listViewApps.setAdapter(adaptador);
    }

    /**
     * Values are read once and captured as finals by the Activate handler, so that handler applies
     * exactly what the dialog displayed.
     */
    private void visualizarModo(int indice){//INDICE 0-2 SON POR DEFECTO AGREGADOS, EL RESTO LO AGREGO MANUALMENTE
        SharedPreferences p = getSharedPreferences("modos" + Integer.toString(indice), MODE_PRIVATE);
        String nombre = p.getString("Nombre", "Nombre");
        final int brillo = p.getInt("Brillo", 10);
        final int tiempo = p.getInt("Tiempo", 15000);
        final boolean wifi = p.getBoolean("Wifi", false);
        final boolean vibracion = p.getBoolean("Vibracion", false);
        final boolean bluetooth = p.getBoolean("Bluetooth", false);
        final boolean silencio = p.getBoolean("Silencio", false);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View activityVisiualizarModos = inflater.inflate(R.layout.activity_visualizar_modos, null);
        dialogBuilder.setView(activityVisiualizarModos);

        final AlertDialog alertDialog = dialogBuilder.create();

        TextView textoTitulo = (TextView) activityVisiualizarModos.findViewById(R.id.textoTitulo);
        textoTitulo.setText(getResources().getString(R.string.activarmodo) + " " + nombre);
        TextView textBrillo = (TextView) activityVisiualizarModos.findViewById(R.id.textBrillo);
        textBrillo.setText(Integer.toString(brillo) + "%");
        String tiempoVisual = "";
        // Only these six millisecond values have labels; any other stored timeout leaves the text
        // empty.
        switch (tiempo) {
            case 15000:
                tiempoVisual = "15 seg";
                break;
            case 30000:
                tiempoVisual = "30 seg";
                break;
            case 60000:
                tiempoVisual = "1 min";
                break;
            case 120000:
                tiempoVisual = "2 min";
                break;
            case 600000:
                tiempoVisual = "10 min";
                break;
            case 1800000:
                tiempoVisual = "30 min";
                break;
        }
        TextView textTiempo = (TextView) activityVisiualizarModos.findViewById(R.id.textTiempo);
        textTiempo.setText(tiempoVisual);
        TextView textWifi = (TextView) activityVisiualizarModos.findViewById(R.id.textWifi);
        textWifi.setText(boleanoStr(wifi));
        TextView textVibracion = (TextView) activityVisiualizarModos.findViewById(R.id.textVibracion);
        textVibracion.setText(boleanoStr(vibracion));
        TextView textBluetooth = (TextView) activityVisiualizarModos.findViewById(R.id.textBluetooth);
        textBluetooth.setText(boleanoStr(bluetooth));
        TextView textSilencio = (TextView) activityVisiualizarModos.findViewById(R.id.textSilencio);
        textSilencio.setText(boleanoStr(silencio));

        Button botonPositivo = (Button) activityVisiualizarModos.findViewById(R.id.botonPositivo);
        botonPositivo.setText(getResources().getString(R.string.activar));
        botonPositivo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //APAGO TODOS LOS MODOS
                for(int i=0; i<20;i++){
                    // Only occupied slots are cleared. Once the chosen slot is set below, it is
                    // the only occupied slot marked active; a freed slot may keep its old flag.
                    SharedPreferences p = getSharedPreferences("modos"+Integer.toString(i), MODE_PRIVATE);
                    if(p.getBoolean("Ocupado", false)) {//SI ESTA OCUPADO ENTONCES DESACTIVO
                        SharedPreferences.Editor e = p.edit();
                        e.putBoolean("Activado",false);
                        e.commit();
                    }
                }
                //ENCIENDO AHORA EL MODO INDICADO
                //ENCIENDO SU ESTADO
                SharedPreferences p = getSharedPreferences("modos"+Integer.toString(indice), MODE_PRIVATE);
                SharedPreferences.Editor e= p.edit();
                e.putBoolean("Activado",true);
                e.commit();
                //ACCIONO
                activarModo(brillo, tiempo, wifi, vibracion, bluetooth, silencio);
                actualizarListaModos();
                alertDialog.dismiss();
            }
        });
        Button botonNegativo = (Button) activityVisiualizarModos.findViewById(R.id.botonNegativo);
        botonNegativo.setText(getResources().getString(R.string.cancelar));
        botonNegativo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        Button botonNeutral = (Button) activityVisiualizarModos.findViewById(R.id.botonNeutral);
        botonNeutral.setVisibility(View.VISIBLE);
        if (indice > 2){//LOS 3 PRIMEROS NO LOS PUEDO ELIMINAR
            botonNeutral.setText(getResources().getString(R.string.eliminar));
            botonNeutral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting only clears Ocupado; the other keys stay in the file and are
                    // ignored, because the list scans, the activation loop and the slot count all
                    // test Ocupado first.
                    SharedPreferences p = getSharedPreferences("modos"+Integer.toString(indice), MODE_PRIVATE);
                    SharedPreferences.Editor e= p.edit();
                    e.putBoolean("Ocupado",false);
                    e.commit();
                    actualizarListaModos();
                    alertDialog.dismiss();
                }
            });
        }else {
            botonNeutral.setVisibility(View.GONE);
        }
        alertDialog.show();
    }
    /**
     * The Activado value read here decides which handler the positive button gets: Deactivate when
     * the alarm is active, Activate otherwise. Each handler rewrites the flag, rebuilds the alarm
     * list and closes the dialog.
     */
    private void visualizarAlarma(int indice){//INDICE 0-1 SON AGREGADAS, EL RESTO LO AGREGO MANUALMENTE
        SharedPreferences p = getSharedPreferences("alarmas"+Integer.toString(indice), MODE_PRIVATE);
        final boolean activado = p.getBoolean("Activado",false);
        String nombre = p.getString("Nombre", "Nombre");
        int porcentaje = p.getInt("Porcentaje",0);
        boolean vibracion = p.getBoolean("Vibracion",false);
        boolean cargando= p.getBoolean("Cargando",false);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View activityVisiualizarAlarmas = inflater.inflate(R.layout.activity_visualizar_alarmas, null);
        dialogBuilder.setView(activityVisiualizarAlarmas);

        final AlertDialog alertDialog = dialogBuilder.create();

        TextView textoTitulo = (TextView)activityVisiualizarAlarmas.findViewById(R.id.textoTitulo);
        textoTitulo.setText(getResources().getString(R.string.activaralarma) + " " + nombre);
        TextView textPorcentaje = (TextView)activityVisiualizarAlarmas.findViewById(R.id.textPorcentaje);
        textPorcentaje.setText(Integer.toString(porcentaje)+"%");
        TextView textVibracion = (TextView)activityVisiualizarAlarmas.findViewById(R.id.textVibracion);
        textVibracion.setText(boleanoStr(vibracion));
        TextView textCargando = (TextView)activityVisiualizarAlarmas.findViewById(R.id.textCargando);
        textCargando.setText(boleanoStr(cargando));
        //BOTONES---------------------------------------------------------------------------
        Button botonPositivo=(Button) activityVisiualizarAlarmas.findViewById(R.id.botonPositivo);
        Button botonNegativo=(Button) activityVisiualizarAlarmas.findViewById(R.id.botonNegativo);
        Button botonNeutral=(Button) activityVisiualizarAlarmas.findViewById(R.id.botonNeutral);
        if(activado){
            //OPCION DE DESACTIVAR
            botonPositivo.setText(getResources().getString(R.string.desactivar));
            botonPositivo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences p = getSharedPreferences("alarmas"+Integer.toString(indice), MODE_PRIVATE);
                    SharedPreferences.Editor e = p.edit();
                    e.putBoolean("Activado", false);
                    e.commit();
                    actualizarListaAlarmas();
                    alertDialog.dismiss();
                }
            });
        }else{
            //OPCION DE ACTIVAR
            botonPositivo.setText(getResources().getString(R.string.activar));
            botonPositivo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences p = getSharedPreferences("alarmas"+Integer.toString(indice), MODE_PRIVATE);
                    SharedPreferences.Editor e = p.edit();
                    e.putBoolean("Activado", true);
                    e.commit();
                    actualizarListaAlarmas();
                    alertDialog.dismiss();
                }
            });
        }
        botonNegativo.setText(getResources().getString(R.string.cancelar));
        botonNegativo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        if (indice > 1){//LOS 2 PRIMEROS NO LOS PUEDO ELIMINAR
            botonNeutral.setVisibility(View.VISIBLE);
            botonNeutral.setText(getResources().getString(R.string.eliminar));
            botonNeutral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As with modes, deleting only clears Ocupado, which frees the slot in the
                    // counts that agregarAlarma makes.
                    SharedPreferences p = getSharedPreferences("alarmas"+Integer.toString(indice), MODE_PRIVATE);
                    SharedPreferences.Editor e= p.edit();
                    e.putBoolean("Ocupado",false);
                    e.commit();
                    actualizarListaAlarmas();
                    alertDialog.dismiss();
                }
            });
        }else {
            botonNeutral.setVisibility(View.GONE);
        }
        alertDialog.show();
    }

    /**
     * Applies a full mode: system brightness, screen timeout and vibrate-when-ringing, then Wi-Fi,
     * ringer mode and finally Bluetooth.
     */
    public void activarModo(int brillo, int tiempo, boolean wifi, boolean vibracion, boolean bluetooth, boolean silencio){
        //BRILLO
        android.provider.Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,brillo*255/100);
        // The percentage maps onto the system's 0–255 scale with integer math: 30% gives 30 × 255
        // / 100 = 76. The window brightness is also set (0.30f here), so this activity's own
        // window changes at once.
        WindowManager.LayoutParams layout =  getWindow().getAttributes();
        layout.screenBrightness = brillo/100.0f;
        getWindow().setAttributes(layout);
        //TIEMPO
        android.provider.Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,tiempo);
        //WIFI
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        // Wi-Fi is set to the mode's value whether or not it is already in that state.
        if(wifi){wifiManager.setWifiEnabled(true);}else{wifiManager.setWifiEnabled(false);}
        //VIBRACION
        if(vibracion){
            Settings.System.putInt(getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 1);
        }else {
            Settings.System.putInt(getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 0);
        }
        //SILENCIO
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // A non-silent mode sets the ringer to normal, which also ends vibrate-only mode.
        if(silencio){
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
        else{
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
        //BLUETOOTH
        BluetoothAdapter bluetoothAdapter  = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is handled last, so on a device without it every other setting has already
        // been applied before the early return.
        if(bluetoothAdapter == null)return;//SIN BLUETOOTH EN EL DISPOSITIVO
        if(bluetooth){bluetoothAdapter.enable();}else{bluetoothAdapter.disable();}

    }
    /**
     * Reduced variant used by the optimization dialog; it changes only brightness, timeout, Wi-Fi
     * and Bluetooth, and leaves vibration and the ringer as they are.
     */
    public void activarModo(int brillo, int tiempo, boolean wifi, boolean bluetooth){
        //BRILLO
        android.provider.Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,brillo*255/100);
        WindowManager.LayoutParams layout =  getWindow().getAttributes();
        layout.screenBrightness = brillo/100.0f;
        getWindow().setAttributes(layout);
        //TIEMPO
        android.provider.Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,tiempo);
        //WIFI
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        if(wifi){wifiManager.setWifiEnabled(true);}else{wifiManager.setWifiEnabled(false);}
        //BLUETOOTH
        BluetoothAdapter bluetoothAdapter  = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter == null)return;//SIN BLUETOOTH EN EL DISPOSITIVO
        if(bluetooth){bluetoothAdapter.enable();}else{bluetoothAdapter.disable();}
    }

    /**
     * Counts the occupied slots among the 20. When all are taken it shows a limit message whose OK
     * does nothing; otherwise it opens AgregarModo with a left-slide transition. Its signature
     * matches the one used for onClick handlers declared in layouts.
     */
    public void agregarModo(View view) {
        int cont = 0;
        for(int i=0; i<20;i++){
            if(getSharedPreferences("modos"+Integer.toString(i), MODE_PRIVATE).getBoolean("Ocupado", false)){
                cont++;
            }
        }
        if(cont == 20){
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage(getResources().getString(R.string.limite_modos))
                    .setIcon(R.drawable.icono_min)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }else {//NO SE COMPLETO => PERMITE AGREGAR
            Intent i = new Intent(this, AgregarModo.class);
            startActivity(i);
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }
    /**
     * Same slot count and limit check as agregarModo, applied to the alarm files, opening
     * AgregarAlarma when a slot is free.
     */
    public void agregarAlarma(View view) {
        int cont = 0;
        for(int i=0; i<20;i++){
            if(getSharedPreferences("alarmas"+Integer.toString(i), MODE_PRIVATE).getBoolean("Ocupado", false)){
                cont++;
            }
        }
        if(cont == 20){
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage(getResources().getString(R.string.limite_alarmas))
                    .setIcon(R.drawable.icono_min)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }else {
            Intent i = new Intent(this, AgregarAlarma.class);
            startActivity(i);
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }
    /**
     * Lists running apps that pass verificarPaqueteExcluido and are installed outside
     * /system/app/, reads the current brightness, timeout, Wi-Fi and Bluetooth, and proposes lower
     * values. If nothing is listed, or an optimization already ran in this instance, a message
     * dialog is shown instead and its OK switches to the modes tab.
     */
    public void optimizar(final View view) {
        final PackageManager pm = getPackageManager();
        final ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ItemsBaseApp> lista= new ArrayList<ItemsBaseApp>();

        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
        double memoriaTotal=getTotalMemory()/1000;

        for(ActivityManager.RunningAppProcessInfo processInfo :infos){
            if(verificarPaqueteExcluido(processInfo.processName)){
                for(ApplicationInfo packageInfo : packages){
                    // The sourceDir test drops apps installed in /system/app/, so those are never
                    // offered for killing here.
                    if(packageInfo.packageName.equals(processInfo.processName) && !packageInfo.sourceDir.contains("/system/app/")){
                        Debug.MemoryInfo memoryInfo[] = manager.getProcessMemoryInfo(new int[]{processInfo.pid});
                        lista.add(new ItemsBaseApp(packageInfo.loadLabel(getPackageManager()).toString(), packageInfo.packageName, packageInfo.loadIcon(getPackageManager()),memoryInfo[0].getTotalPss()*100/memoriaTotal));
                        break;
                    }//if
                }//for
            }
        }

        if(lista.size()!=0 && permitirOptimizar){// SI ES DISTINTO DE CERO ENTONCES ALGO ME DEJA OPTIMIZAR
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = this.getLayoutInflater();
            View activityVisualizarApps = inflater.inflate(R.layout.activity_visualizar_apps, null);
            dialogBuilder.setView(activityVisualizarApps);
            final AlertDialog alertDialog = dialogBuilder.create();
            //========================================================
            TextView textAppsActivas = (TextView) activityVisualizarApps.findViewById(R.id.textAppsActivas);
            textAppsActivas.setText(getResources().getString(R.string.app_activas) + "(" + Integer.toString(lista.size()) + ")");
            LinearLayout layoutApps = (LinearLayout) activityVisualizarApps.findViewById(R.id.layoutApps);
            RelativeLayout layoutBrillo = (RelativeLayout)activityVisualizarApps.findViewById(R.id.layoutBrillo);
            // All four setting rows start hidden; a row is shown only when the rules below propose
            // a change to that setting.
            layoutBrillo.setVisibility(View.GONE);
            TextView textBrillo = (TextView) activityVisualizarApps.findViewById(R.id.textBrillo);
            RelativeLayout layoutBluetooth = (RelativeLayout)activityVisualizarApps.findViewById(R.id.layoutBluetooth);
            layoutBluetooth.setVisibility(View.GONE);
            TextView textBluetooth = (TextView) activityVisualizarApps.findViewById(R.id.textBluetooth);
            RelativeLayout layoutTiempo = (RelativeLayout)activityVisualizarApps.findViewById(R.id.layoutTiempo);
            layoutTiempo.setVisibility(View.GONE);
            TextView textTiempo = (TextView) activityVisualizarApps.findViewById(R.id.textTiempo);
            RelativeLayout layoutWifi = (RelativeLayout)activityVisualizarApps.findViewById(R.id.layoutWifi);
            layoutWifi.setVisibility(View.GONE);
            TextView textWifi = (TextView) activityVisualizarApps.findViewById(R.id.textWifi);
            //=========================================================
            for(int i=0; i< lista.size();i++){
                ImageView imagenIcono = new ImageView(this);
                imagenIcono.setImageDrawable(lista.get(i).getIcono());
                // 60 by 60 is in raw pixels, so the icons look smaller on denser screens.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(60,60);
                imagenIcono.setLayoutParams(layoutParams);
                layoutApps.addView(imagenIcono);
            }
            //OBTENCION DE LAS CONFIGURACIONES ACTUALES
            int porcentaje = Integer.parseInt(textPorcentaje.getText().toString().replace("%",""));
            // System brightness from 0–255 is converted to a percentage with integer math: 204
            // gives 80. A missing setting reads as 0.
            int brillo=android.provider.Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0)*100/255;
            int tiempo = android.provider.Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0);
            boolean wifi = ((WifiManager) getSystemService(WIFI_SERVICE)).isWifiEnabled();
            // A device without Bluetooth counts as having it disabled, so no Bluetooth change is
            // proposed.
            boolean bluetooth = BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled();

            //========================================================
            if(porcentaje <= 20){
                // At 20% or below: brightness above 30% drops to 30, a timeout above 1 min becomes
                // 30 s, and Wi-Fi and Bluetooth are switched off if they are on.
                if (brillo > 30){//SI TIENE MAS, ENTONCES TENGO UNA OPCION ATENUAR
                    layoutBrillo.setVisibility(View.VISIBLE);
                    textBrillo.setText("30%");
                    brillo = 30;
                }
                if (tiempo > 60000) {
                    layoutTiempo.setVisibility(View.VISIBLE);
                    textTiempo.setText("30 seg");
                    tiempo = 30000;
                }
                if (wifi){
                    layoutWifi.setVisibility(View.VISIBLE);
                    textWifi.setText(getResources().getString(R.string.apagar));
                    wifi = false;
                }
                if (bluetooth){
                    layoutBluetooth.setVisibility(View.VISIBLE);
                    textBluetooth.setText(getResources().getString(R.string.apagar));
                    bluetooth = false;
                }
            }else{
                // From 21% to 50%, only brightness and timeout are capped. Example: at 40% with
                // brightness 80 and timeout 600000, the dialog proposes 50% and 1 min.
                if(porcentaje <= 50){
                    if (brillo > 50){//SI TIENE MAS, ENTONCES TENGO UNA OPCION ATENUAR
                        layoutBrillo.setVisibility(View.VISIBLE);
                        textBrillo.setText("50%");
                        brillo = 50;
                    }
                    if (tiempo > 60000) {
                        layoutTiempo.setVisibility(View.VISIBLE);
                        textTiempo.setText("1 min");
                        tiempo = 60000;
                    }
                }else{
                    // Above 50%, only a timeout longer than 2 minutes is shortened.
                    if(porcentaje <= 100){
                        if (tiempo > 120000) {
                            layoutTiempo.setVisibility(View.VISIBLE);
                            textTiempo.setText("2 min");
                            tiempo = 120000;
                        }
                    }
                }
            }
            //VARIABLES LOCALES PARA LOS LISTENER
            final int br=brillo;
            // Final copies for the click handler. Settings that were not lowered keep their
            // current values, so activarModo writes them back unchanged.
            final boolean bl=bluetooth;
            final int ti=tiempo;
            final boolean wi=wifi;
            //========================================================
            Button botonPositivo = (Button)activityVisualizarApps.findViewById(R.id.botonPositivo);
            Button botonNegativo = (Button)activityVisualizarApps.findViewById(R.id.botonNegativo);
            botonPositivo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Applies the proposal first, then starts the background kill using the same
                    // list that is shown as icons.
                    activarModo(br,ti,wi,bl);
                    progresoOptimizar(manager,lista);
                    alertDialog.dismiss();
                }
            });
            botonNegativo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }else {//NO HAY NINGUN PROCESO PARA OPTIMIZAR
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = this.getLayoutInflater();
            View activityVisualizarApps = inflater.inflate(R.layout.activity_visualizar_mensaje, null);
            dialogBuilder.setView(activityVisualizarApps);
            final AlertDialog alertDialog = dialogBuilder.create();
            //========================================================
            TextView textoMensaje = (TextView) activityVisualizarApps.findViewById(R.id.textoMensaje);
            textoMensaje.setText(getResources().getString(R.string.limite_optimizar));
            //========================================================
            Button botonPositivo = (Button) activityVisualizarApps.findViewById(R.id.botonPositivo);
            botonPositivo.setText(getResources().getString(R.string.OK));
            botonPositivo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Index 1 is the modes tab, where the user can pick a saving mode instead.
                    tabHost.setCurrentTab(1);
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }
    /**
     * show() comes before setContentView because the dialog builds its default content the first
     * time it is shown, which would replace a layout set earlier. The task dismisses this dialog
     * through the progress field when it finishes.
     */
    public void progresoOptimizar(ActivityManager manager, List<ItemsBaseApp> lista){
        progress = new ProgressDialog(this);
        progress.show();
        progress.setContentView(R.layout.custom_progress_dialog);

        TareaOptimizar tareaOptimizar= new TareaOptimizar();
        // setData must come before execute so that doInBackground has the manager and the list; it
        // also resets the sum.
        tareaOptimizar.setData(manager, lista);
        tareaOptimizar.execute();
    }
    /**
     * Called after actualizarListaApps has rebuilt the list, so a non-empty adapter means some
     * apps survived. In that case the message asks the user to stop them and OK switches to the
     * apps tab.
     */
    public void notificacion(int suma){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View activityVisualizarMensaje = inflater.inflate(R.layout.activity_visualizar_mensaje, null);
        dialogBuilder.setView(activityVisualizarMensaje);
        final AlertDialog alertDialog = dialogBuilder.create();
        //========================================================
        TextView textoMensaje = (TextView) activityVisualizarMensaje.findViewById(R.id.textoMensaje);
        Button botonPositivo = (Button) activityVisualizarMensaje.findViewById(R.id.botonPositivo);
        botonPositivo.setText(getResources().getString(R.string.OK));
        if(listViewApps.getAdapter().getCount()!=0) {//SE OPTIMIZO PERO EXISTEN APLICACIONES QUE NO ME PERMITE OPTIMIZAR
            textoMensaje.setText(getResources().getString(R.string.se_optimizo_en_un) + " " +Integer.toString(suma)+ "%. " +getResources().getString(R.string.existen_aplicaciones_que_deben));
            botonPositivo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabHost.setCurrentTab(3);
                    alertDialog.dismiss();
                }
            });
        }else{//SE OPTIMIZO COMPLETO
            textoMensaje.setText(getResources().getString(R.string.se_optimizo_en_un) + " " + Integer.toString(suma) + "%");
            botonPositivo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }

        alertDialog.show();
    }

    /**
     * Opens the system app-details screen for each item that the adapter marks with isDetener, one
     * settings activity per marked app in list order, using a "package:" URI plus the package
     * name. It then shows the custom toast centered for the long duration.
     */
    public void forzarDetencion(View view){
        for(int i=0; i<listViewApps.getAdapter().getCount(); i++){
            ItemsBaseApp item = (ItemsBaseApp) listViewApps.getAdapter().getItem(i);
            if (item.isDetener()) {
                Intent intent;
                intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + item.getNombrePaquete()));
                startActivity(intent);
            }
        }
        Toast t = new Toast(this);
        View customToast = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_toast,null);
        t.setView(customToast);
        t.setDuration(Toast.LENGTH_LONG);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }
    public void mostrarBotonForzarDetencion(boolean mostrar){
        if (mostrar){
            botonForzarDetencion.setVisibility(View.VISIBLE);
        }else {
            botonForzarDetencion.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the flag to the localized yes or no string; the Boolean is unboxed, so null is not
     * accepted.
     */
    public String boleanoStr(Boolean boleano){
        if (boleano){
            return getResources().getString(R.string.si);
        }else{
            return getResources().getString(R.string.no);
        }
    }

    /**
     * Splitting the first line on whitespace puts the number in field 1; "MemTotal:  2000000 kB"
     * returns 2048000000 bytes. An IOException returns -1.
     */
    public long getTotalMemory() {
        String rutaMeminfo = "/proc/meminfo";// 系统内存信息文件
        String primeraLinea;
        String[] campos;
        long memoriaEnBytes;

        try {
            FileReader fileReader = new FileReader(rutaMeminfo);
            BufferedReader bufferedReader = new BufferedReader(
                    fileReader, 8192);
            primeraLinea = bufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

            campos = primeraLinea.split("\\s+");
            memoriaEnBytes = Integer.parseInt(campos[1]) * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
            bufferedReader.close();

        } catch (IOException e) {
            memoriaEnBytes = -1;
        }
        return memoriaEnBytes;
    }

    /**
     * Returns false for the listed system packages and this publisher's own packages, and true for
     * every other name; callers list a process only when it returns true.
     */
    public boolean verificarPaqueteExcluido(String nombrePaquete) {
        boolean resultado = false;
        switch (nombrePaquete) {
            case "com.android.systemui":
            case "com.android.smspush":
            case "com.android.phone":
            case "com.android.sms":
            case "com.android.email":
            case "com.android.deskclock":
            case "com.android.quicksearchbox":
            case "com.android.launcher":
            case "com.android.voicedialer":
            case "com.android.mms":
            case "com.android.settings":
            case "com.android.calendar":
            case "com.android.providers.calendar":
            case "com.sylazo.optimizadorBateria":
            case "com.sylazo.optimizadorCache":
                resultado = false;
                break;
            default:
                resultado = true;
                break;
        }
        return resultado;
    }

    //MENU------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_principal, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share builds plain text from a localized phrase plus the app's store page address and
        // offers it through a chooser. About shows a dialog whose positive button opens valorar.
        switch (item.getItemId()){
            case R.id.compartir:
                String mensaje = getResources().getString(R.string.ahorra_su_energia) + " \nhttps://play.google.com/store/apps/details?id=com.sylazo.optimizadorBateria&hl=es_419";
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, mensaje);
                startActivity(Intent.createChooser(share, getResources().getString(R.string.seleccione)));
                return true;
            case R.id.acerca:
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                LayoutInflater inflater = this.getLayoutInflater();
                View activityVisualizarAcerca = inflater.inflate(R.layout.activity_visualizar_acerca, null);
                dialogBuilder.setView(activityVisualizarAcerca);
                final AlertDialog alertDialog = dialogBuilder.create();

                Button botonPositivo = (Button) activityVisualizarAcerca.findViewById(R.id.botonPositivo);
                Button botonNegativo = (Button) activityVisualizarAcerca.findViewById(R.id.botonNegativo);

                botonPositivo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        valorar();
                        alertDialog.dismiss();
                    }
                });
                botonNegativo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void visualizarPublicidad() {
        showInterstitial();
    }

    /**
     * Shows the ad on about half of the calls (Math.random() >= 0.5), at most once per activity
     * instance through mostrarPublicidad, and only after loading has finished.
     */
    private void showInterstitial() {
        // Show the ad if it's ready.
        if(Math.random()>= 0.5){
            if(mostrarPublicidad){
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    mostrarPublicidad=false;
                }
            }
        }
    }

    /**
     * The rating is prefilled from "Valor" (0 when absent). Saving stores both "Opinion" and
     * "Valor" in the "bateria" preferences; cancelling writes nothing.
     */
    public void valorar(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View activityVisiualizarValorar = inflater.inflate(R.layout.activity_visualizar_valorar, null);
        dialogBuilder.setView(activityVisiualizarValorar);

        final AlertDialog alertDialog = dialogBuilder.create();
        //TEXTOS TITULO---------------------------------------------------------------------
        final SharedPreferences p= getSharedPreferences("bateria" , MODE_PRIVATE);
        final EditText editOpinion = (EditText)activityVisiualizarValorar.findViewById(R.id.editOpinion);
        final RatingBar ratingBar = (RatingBar)activityVisiualizarValorar.findViewById(R.id.ratingBar);
        ratingBar.setRating(p.getFloat("Valor",0));
        //BOTONES---------------------------------------------------------------------------
        Button botonPositivo=(Button) activityVisiualizarValorar.findViewById(R.id.botonPositivo);
        Button botonNegativo=(Button) activityVisiualizarValorar.findViewById(R.id.botonNegativo);
        botonPositivo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences .Editor e=p.edit();
                e.putString("Opinion", editOpinion.getText().toString());
                e.putFloat("Valor",ratingBar.getRating());
                e.commit();
                alertDialog.dismiss();
            }
        });
        botonNegativo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Inner class so it can call actualizarBateria on this activity; the action check repeats the
     * intent filter's condition.
     */
    private class DataUpdateReceiverBateria extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("ActualizarDatos")){
                actualizarBateria();
            }
        }
    }

    /**
     * Kills background processes off the UI thread and adds up the memory shares. onPostExecute
     * then runs on the UI thread to refresh the list and report the total.
     */
    public class TareaOptimizar extends AsyncTask<Integer,Integer,Boolean> {
        private List<ItemsBaseApp> lista;
        private ActivityManager manager;
        private int suma;

        /**
         * Also resets suma, so the total counts only the apps in this run.
         */
        public void setData(ActivityManager manager, List<ItemsBaseApp> lista){
            this.manager = manager;
            this.lista = lista;
            suma = 0;
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            for (int i = 0; i < this.lista.size(); i++) {
                this.manager.killBackgroundProcesses(this.lista.get(i).getNombrePaquete());
                // Each share is truncated to int before it is added: 1.7% and 2.4% give 1 + 2 = 3.
                this.suma = this.suma + (int) this.lista.get(i).getMemoria();
                try {
                    // Waits 300 ms after each kill and 4 s at the end, so the progress dialog
                    // stays up for at least 4 s plus 300 ms per app.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Order matters. The list is rebuilt before notificacion reads its adapter count, and
            // permitirOptimizar is cleared so that onResume stops rebuilding the list and
            // optimizar shows its limit message.
            actualizarListaApps();
            permitirOptimizar=false;
            progress.dismiss();
            notificacion(suma);
        }
    }
}
