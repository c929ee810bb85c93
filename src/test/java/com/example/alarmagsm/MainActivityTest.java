/*
 * Robolectric tests that drive MainActivity and Configuration through their views, as a user
 * would. All of them share one preferences store, "mypref". guardar writes the phone, key and
 * model there, either before iniciar builds the activity or before a pause/resume, so the screen
 * reads the values. responder taps a command button, answers its dialog and drains the main
 * looper. ultimoSms then shows what the SMS shadow recorded. abrirConfiguracion follows the intent
 * from button4 to build the settings screen.
 */
package com.example.alarmagsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Each job of the two screens, run as a user runs it from the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so tests can pause and resume the same MainActivity, which makes it read the
     * preferences again.
     */
    private ActivityController<MainActivity> controller;

    private static SharedPreferences preferencias() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mypref", Context.MODE_PRIVATE);
    }

    /**
     * commit writes synchronously, so the values are in place before the activity that follows
     * reads them.
     */
    private static void guardar(String telefono, String clave, String modelo) {
        preferencias().edit().putString("phoneNumberKey", telefono).putString("claveAlarmaKey", clave)
                .putString("rbModeloAlarmaKey", modelo).commit();
    }

    private MainActivity iniciar(boolean permisoSms) {
        // SmsManager.getDefault() outlives a test, and so would what its shadow recorded.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        // Without this grant, SEND_SMS stays ungranted under Robolectric, and
        // sinPermisoSmsMuestraErrorYNoEnvia relies on that.
        if (permisoSms) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        }
        // setup runs create, start and resume, so the buttons already reflect whatever guardar
        // stored beforehand.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Taps a command button and answers its confirmation dialog. */
    private static void responder(MainActivity main, int boton, int respuesta) {
        // Assumes the click opens an AlertDialog. Idling the main looper afterwards lets any work
        // posted by the dialog's button run before the asserts.
        main.findViewById(boton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(respuesta).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowSmsManager.TextSmsParams ultimoSms() {
        // Returns null when nothing was sent since iniciar cleared the record.
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    /**
     * Expected states in order: button1 (arm), button2 (arm at home), button3 (disarm).
     */
    private static void assertBotones(MainActivity main, boolean armado, boolean enCasa, boolean desarmado) {
        assertEquals(armado, main.findViewById(R.id.button1).isEnabled());
        assertEquals(enCasa, main.findViewById(R.id.button2).isEnabled());
        assertEquals(desarmado, main.findViewById(R.id.button3).isEnabled());
    }

    private Configuration abrirConfiguracion(MainActivity main) {
        main.findViewById(R.id.button4).performClick();
        // Robolectric only records the started intent. The screen is built from that intent so it
        // sees exactly what MainActivity sent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Configuration.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Configuration.class, intent).setup().get();
    }

    @Test
    public void botonesSiguenLaFilaDelModelo() {
        MainActivity main = iniciar(true);
        // With nothing saved, all three command buttons start disabled.
        assertBotones(main, false, false, false);

        guardar("600111222", "1234", "AZ013");
        controller.pause().resume();
        // Model AZ013 enables arm and disarm but not arm-at-home.
        assertBotones(main, true, false, true);

        // An empty phone disables every button, even for AZ023, which enables all three when a
        // phone is present.
        guardar("", "1234", "AZ023");
        controller.pause().resume();
        assertBotones(main, false, false, false);
    }

    @Test
    public void armadoEnviaClaveYComandoSoloConSi() {
        guardar("600111222", "1234", "AZ009");
        MainActivity main = iniciar(true);

        // Answering no must send nothing.
        responder(main, R.id.button1, DialogInterface.BUTTON_NEGATIVE);
        assertNull(ultimoSms());

        responder(main, R.id.button1, DialogInterface.BUTTON_POSITIVE);
        assertEquals("600111222", ultimoSms().getDestinationAddress());
        // Expected text is the key 1234, then command digit 1, then '#'.
        assertEquals("12341#", ultimoSms().getText());
    }

    @Test
    public void armadoEnCasaEnviaElComandoDelModelo() {
        guardar("600111222", "1234", "AZ023");
        MainActivity main = iniciar(true);
        assertBotones(main, true, true, true);

        responder(main, R.id.button2, DialogInterface.BUTTON_POSITIVE);
        // Same layout with digit 2 for arm-at-home: 1234 + 2 + #.
        assertEquals("12342#", ultimoSms().getText());
    }

    @Test
    public void desarmadoEnviaElComandoDelModelo() {
        guardar("600111222", "1234", "AZ013");
        responder(iniciar(true), R.id.button3, DialogInterface.BUTTON_POSITIVE);
        assertEquals("600111222", ultimoSms().getDestinationAddress());
        // Disarm uses digit 0: 1234 + 0 + #.
        assertEquals("12340#", ultimoSms().getText());
    }

    @Test
    public void sinPermisoSmsMuestraErrorYNoEnvia() {
        guardar("600111222", "1234", "AZ009");
        responder(iniciar(false), R.id.button1, DialogInterface.BUTTON_POSITIVE);
        // The toast text is compared exactly, accents and ellipsis included.
        assertEquals("Error: La APP no tiene permisos para el envio de SMS...", ShadowToast.getTextOfLatestToast());
        assertNull(ultimoSms());
    }

    @Test
    public void configuracionMuestraLoGuardado() {
        guardar("600111222", "1234", "AZ023");
        Configuration conf = abrirConfiguracion(iniciar(true));
        assertEquals("600111222", ((TextView) conf.findViewById(R.id.phoneNumber)).getText().toString());
        assertEquals("1234", ((TextView) conf.findViewById(R.id.claveAlarmaNumber)).getText().toString());
        assertTrue(((RadioButton) conf.findViewById(R.id.rbAZ023)).isChecked());
    }

    @Test
    public void guardarActualizaLaPantallaPrincipal() {
        MainActivity main = iniciar(true);
        Configuration conf = abrirConfiguracion(main);
        ((TextView) conf.findViewById(R.id.phoneNumber)).setText("600111222");
        ((TextView) conf.findViewById(R.id.claveAlarmaNumber)).setText("1234");
        // performClick checks the radio button the way a tap would.
        conf.findViewById(R.id.rbAZ023).performClick();
        conf.findViewById(R.id.buttonSave).performClick();

        assertEquals("600111222", preferencias().getString("phoneNumberKey", null));
        assertEquals("1234", preferencias().getString("claveAlarmaKey", null));
        assertEquals("AZ023", preferencias().getString("rbModeloAlarmaKey", null));
        assertEquals("Datos actualizados", ShadowToast.getTextOfLatestToast());
        // Saving is expected to close the settings screen.
        assertTrue(conf.isFinishing());

        // The main screen picks up the saved AZ023 only after resuming, which enables all three
        // buttons.
        controller.pause().resume();
        assertBotones(main, true, true, true);
    }

    @Test
    public void guardarSinTocarElModeloConservaElAnterior() {
        guardar("600111222", "1234", "AZ013");
        Configuration conf = abrirConfiguracion(iniciar(true));
        ((TextView) conf.findViewById(R.id.phoneNumber)).setText("600333444");
        // Only the phone is edited, so the model radio keeps the state loaded from AZ013.
        conf.findViewById(R.id.buttonSave).performClick();
        assertEquals("600333444", preferencias().getString("phoneNumberKey", null));
        assertEquals("AZ013", preferencias().getString("rbModeloAlarmaKey", null));
    }

    @Test
    public void borrarVaciaAmbosCampos() {
        guardar("600111222", "1234", "AZ009");
        Configuration conf = abrirConfiguracion(iniciar(true));
        conf.findViewById(R.id.buttonClear).performClick();
        assertEquals("", ((TextView) conf.findViewById(R.id.phoneNumber)).getText().toString());
        assertEquals("", ((TextView) conf.findViewById(R.id.claveAlarmaNumber)).getText().toString());
        // Clearing empties the fields but leaves the screen open and the stored values untouched
        // by this click.
        assertFalse(conf.isFinishing());
    }
}
