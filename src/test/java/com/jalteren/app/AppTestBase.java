package com.jalteren.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.jalteren.app.Api.Controller;
import com.jalteren.app.Models.UserModel;
import com.jalteren.app.Utils.Constants;
import com.jalteren.app.Utils.LocalStorage;
import com.jalteren.app.Utils.Util;
import com.jalteren.stubs.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * Starts the backend stand-in on a free port for each test, points the app at it and clears the
 * session the app keeps in static fields.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        // Times are checked as shown in UTC unless a test sets another zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        backend = new Backend(0).start();
        Controller.BASE_URL = backend.url();
        UserModel.setToken(null);
        UserModel.setPatientId(null);
        UserModel.setSigned(false);
        UserModel.setFamilyModel(null);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A favourite doctor on the backend stand-in: Paul Durand, cardiologist. */
    protected void addDoctor() {
        JsonObject doctor = new JsonObject();
        doctor.addProperty("slug", "doctor-1");
        doctor.addProperty("first_name", "Paul");
        doctor.addProperty("last_name", "Durand");
        doctor.addProperty("email", "paul.durand@example.com");
        doctor.addProperty("phone", "0400000000");
        doctor.addProperty("speciality", 2);
        backend.doctors.add(doctor);
    }

    /** A session as the login leaves it: token, name, patient id, signed, tags loaded. */
    protected void signIn() {
        String token = "test-token";
        backend.tokens.add(token);
        backend.patient.addProperty("signed", true);
        UserModel.setToken(token);
        UserModel.setUsername("Anna Martin");
        UserModel.setPatientId("p-anna");
        UserModel.setSigned(true);
        LocalStorage.setIntByKey(Constants.NOTIFICATIONS_COUNTER, 0);
        boolean[] done = {false};
        Util.loadTags(() -> done[0] = true);
        waitFor(() -> done[0]);
    }
}
