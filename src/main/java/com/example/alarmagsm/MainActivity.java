/*
 * Main screen that sends SMS commands to a GSM alarm to arm it, arm it at home or disarm it, each
 * after a yes/no confirmation. On every resume it reloads the phone number, alarm code and model
 * that Configuration saved. It then looks up that model's three command suffixes in datos and
 * enables only the buttons whose command exists. Each button builds the message as the alarm code
 * followed by the suffix and sends it to the stored number, checking the SEND_SMS permission at
 * send time. A fourth button opens Configuration, and returning from it triggers onResume, which
 * refreshes the commands and button states.
 */
package com.example.alarmagsm;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Objects;

/**
 * Each row of datos is a model code followed by its arm, arm-at-home and disarm suffixes; a suffix
 * of "0" marks a command the model lacks, so AZ023 is the only model with an arm-at-home command.
 */
public class MainActivity extends AppCompatActivity {

    // [modeloAlarma, cmdArmado, cmdArmadoEnCasa, cmdDesarmado];
    public static final String[][] datos = {{"AZ009", "1#", "0", "2#"}, {"AZ010", "1#", "0", "2#"},
            {"AZ013", "1#", "0", "0#"}, {"AZ017", "1#", "0", "2#"},
            {"AZ023", "1#", "2#", "0#"}};
    Button btnArmado, btnArmadoCasa, btnDesarmado;
    /**
     * The command fields stay null until cargaDeDatos finds a row for the model; phoneNumber and
     * claveAlarmaNumber stay null until their keys are first saved.
     */
    String phoneNumber, claveAlarmaNumber, modeloAlarma, cmdArmado, cmdArmadoEnCasa, cmdDesarmado;
    SharedPreferences sharedpreferences;

    /**
     * These are the same file name and keys as in Configuration; they must match in both classes
     * for this screen to see the saved settings.
     */
    public static final String mypreference = "mypref";
    public static final String PhoneNumber = "phoneNumberKey";
    public static final String ClaveAlarmaNumber = "claveAlarmaKey";
    public static final String ModeloAlarma = "rbModeloAlarmaKey";

    /**
     * Request code sent with the SEND_SMS permission request in onCreate.
     */
    private static final int PERMISSION_REQUEST = 101;

    @Override
    protected void onResume() {
        super.onResume();
        // Loading must come before the button check because revisarSituacionBotones reads the
        // fields that cargaDeDatos sets; onResume runs after onCreate, so the buttons are already
        // bound here.
        cargaDeDatos();
        revisarSituacionBotones();
        Log.i("onResume()","--------------------------");
    }
    public void cargaDeDatos() {
        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        if (sharedpreferences.contains(PhoneNumber)) {
            phoneNumber = sharedpreferences.getString(PhoneNumber, "");
        }
        if (sharedpreferences.contains(ClaveAlarmaNumber)) {
            claveAlarmaNumber = sharedpreferences.getString(ClaveAlarmaNumber, "");
        }
        if (sharedpreferences.contains(ModeloAlarma)) {
            modeloAlarma = sharedpreferences.getString(ModeloAlarma, "");
        }
        // Linear scan over datos; if modeloAlarma matches no row, or is null, the three command
        // fields keep the values from the previous load. For example, model AZ013 gives cmdArmado
        // "1#", cmdArmadoEnCasa "0" and cmdDesarmado "0#".
        for (String[] p : datos) {
            if (Objects.equals(p[0], modeloAlarma)) {
                cmdArmado = p[1];
                cmdArmadoEnCasa = p[2];
                cmdDesarmado = p[3];
            }
        }
    }
    /**
     * An empty saved number disables all three buttons. Otherwise each button is enabled only when
     * its command is neither null nor "0"; with AZ010, for example, arm and disarm are enabled and
     * arm at home is not. When no number has ever been saved, phoneNumber is null, which does not
     * equal "", so the command checks alone decide.
     */
    public void revisarSituacionBotones() {
        if (Objects.equals("", phoneNumber)) {
            btnArmado.setEnabled(false);
            btnDesarmado.setEnabled(false);
            btnArmadoCasa.setEnabled(false);
        } else {
            if (Objects.equals("0", cmdArmado) || Objects.equals(null, cmdArmado)) {
                btnArmado.setEnabled(false);
            } else {
                btnArmado.setEnabled(true);
            }
            if (Objects.equals("0", cmdArmadoEnCasa) || Objects.equals(null, cmdArmadoEnCasa)) {
                btnArmadoCasa.setEnabled(false);
            } else {
                btnArmadoCasa.setEnabled(true);
            }
            if (Objects.equals("0", cmdDesarmado) || Objects.equals(null, cmdDesarmado)) {
                btnDesarmado.setEnabled(false);
            } else {
                btnDesarmado.setEnabled(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // confirmar permisos para el envio de SMS
        final int permissionCheck = ContextCompat.checkSelfPermission
                (this, Manifest.permission.SEND_SMS);
        // The request is asynchronous and its answer is not awaited here; each send checks the
        // permission again instead.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS},
                    PERMISSION_REQUEST);
        }
        btnArmado = findViewById(R.id.button1);
        btnArmadoCasa = findViewById(R.id.button2);
        btnDesarmado = findViewById(R.id.button3);

        //---------------------------
        // OnClick para ARMADO COMPLETO
        //---------------------------
        btnArmado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeats the "0" test from revisarSituacionBotones, so a "0" suffix is not sent
                // even if the button were enabled.
                if (!"0".equals(cmdArmado)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    // The command is the alarm code with the suffix appended; for example, code
                    // 1234 with AZ009 gives 12341#. It is built before the dialog, so the
                    // confirmation shows exactly the text that is sent.
                    final String comando = claveAlarmaNumber + cmdArmado;
                    builder.setMessage("Enviar SMS (" + comando + ") al " + phoneNumber +" para ARMADO ?");
                    builder.setTitle("Armado " + modeloAlarma);
                    // Not cancelable, so the dialog closes only through Si or No.
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            "Si",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Permission is checked at tap time because the user may have
                                    // denied or revoked it since onCreate; without it a toast is
                                    // shown and nothing is sent.
                                    if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.SEND_SMS)
                                            == PackageManager.PERMISSION_GRANTED) {
                                        SmsManager smsManager = SmsManager.getDefault();
                                        // No sent or delivery intents are passed, so the app is
                                        // not told whether the message went out or arrived.
                                        smsManager.sendTextMessage(phoneNumber, null, comando, null, null);
                                    }
                                    else {
                                        msgErrorPermisosSMS();
                                    }
                                }
                            });

                    builder.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // No only closes the dialog and sends nothing.
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
        //------------------------------
        // OnClick para ARMADO EN CASA
        //------------------------------
        btnArmadoCasa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the arm button but with the arm-at-home suffix; for AZ023 with code
                // 1234 the text is 12342#.
                if (!"0".equals(cmdArmadoEnCasa)) {
                    final String comando = claveAlarmaNumber + cmdArmadoEnCasa;
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage("Enviar SMS (" + comando + ") al " + phoneNumber +" para ARMADO EN CASA?");
                    builder.setTitle("Armado en Casa" + modeloAlarma);
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            "Si",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.SEND_SMS)
                                            == PackageManager.PERMISSION_GRANTED) {
                                        SmsManager smsManager = SmsManager.getDefault();
                                        smsManager.sendTextMessage(phoneNumber, null, comando, null, null);
                                    }
                                    else {
                                        msgErrorPermisosSMS();
                                    }
                                }
                            });
                    builder.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
        //--------------------------
        // OnClick para DESARMADO
        //--------------------------
        btnDesarmado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow but with the disarm suffix; AZ013 and AZ023 disarm with 0#, while the
                // other three models use 2#.
                if (!"0".equals(cmdDesarmado)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    final String comando = claveAlarmaNumber + cmdDesarmado;
                    builder.setMessage("Enviar SMS (" + comando + ") al " + phoneNumber +" para DESARMADO ?");
                    builder.setTitle("Desarmado " + modeloAlarma);
                    builder.setCancelable(false);
                    builder.setPositiveButton
                            ("Si",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.SEND_SMS)
                                            == PackageManager.PERMISSION_GRANTED) {
                                        SmsManager smsManager = SmsManager.getDefault();
                                        smsManager.sendTextMessage(phoneNumber, null, comando, null, null);
                                    }
                                    else {
                                        msgErrorPermisosSMS();
                                    }

                                }
                            });

                    builder.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                }
            }
        });
        //-------------------------------
        // OnClick para CONFIGURACION
        //-------------------------------
        Button btnConf = findViewById(R.id.button4);
        btnConf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening Configuration pauses this activity, so when it finishes, onResume
                // reloads the saved settings.
                Intent i = new Intent(MainActivity.this, Configuration.class);
                startActivity(i);
            }
        });
    }
    /**
     * Long toast shown by the three Si handlers when SEND_SMS is not granted.
     */
    protected void msgErrorPermisosSMS(){
        Toast.makeText(getApplicationContext(),
                "Error: La APP no tiene permisos para el envio de SMS...",
                Toast.LENGTH_LONG).show();
    }

}
