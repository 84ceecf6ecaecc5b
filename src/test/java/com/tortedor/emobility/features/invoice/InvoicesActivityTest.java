/*
 * Robolectric tests of the invoice list. Each test logs in, loads master data from the backend,
 * stores extra charges through ResourceSaver and opens InvoicesActivity. rows() gives the list a
 * fixed size and lays it out so that every row exists as a child, and the tests then read month
 * headers and charge rows in display order. The checks cover which charges are listed, their order
 * under month headers, the fields of one charge row, a charge whose site is gone, and the toast
 * shown for an empty list.
 */
package com.tortedor.emobility.features.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tortedor.emobility.R;
import com.tortedor.emobility.app.App;
import com.tortedor.emobility.datafetch.MasterDataLoader;
import com.tortedor.emobility.datafetch.ResourceSaver;
import com.tortedor.emobility.model.UserCharge;
import com.tortedor.emobility.testutil.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class InvoicesActivityTest {

    private App app;
    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        backend = StandIn.connect(app);
    }

    @After
    public void tearDown() {
        backend.close();
    }

    private void loadMasterData() {
        // Blocking on the load stores the seeded data, including its charge, before any charge is
        // added or the list opens.
        new MasterDataLoader(app, app.getApi(), false, 0).load().toBlocking().subscribe();
    }

    /** Stores a charge as the app stores the charges it polls. */
    private UserCharge save(String json) {
        // Charges are parsed with the app's own Gson, so fields such as startTime and costs are
        // read the way the app reads them.
        UserCharge charge = app.getGson().fromJson(json, UserCharge.class);
        new ResourceSaver<UserCharge>(app.getContentResolver(), app).call(charge);
        return charge;
    }

    /** Opens the list as the account screen does and returns its rows once the list is set. */
    private List<View> rows() {
        RecyclerView list = Robolectric.buildActivity(InvoicesActivity.class).setup().get().findViewById(R.id.invoices_list);
        StandIn.await(() -> list.getAdapter() != null);
        // A RecyclerView creates children only for rows that fit its bounds; an exact size of 480
        // by 4000 pixels leaves room for every row in these tests.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void finishedChargesOfTheUserUnderMonthHeadersNewestFirst() {
        StandIn.logIn(app, StandIn.DRIVER, StandIn.DRIVER_PW);
        loadMasterData(); // the seed's charge 9001 of May 2024 on Garage 1
        UserCharge july = save("{id:9002,chargeBox:201,chargePoint:2001,status:FINISHED,startTime:'2024-07-15T18:30:00Z',"
                + "costs:'13.50',currency:EUR,usageData:{consumption:30000}}");
        save("{id:9003,chargeBox:101,chargePoint:1002,status:FINISHED,startTime:'2024-07-01T09:00:00Z',costs:'2.00',currency:EUR}");
        // An errored charge and a charge under another user's name are stored as well; the row
        // count below shows that neither is listed.
        save("{id:9004,chargeBox:101,chargePoint:1002,status:ERROR,startTime:'2024-08-01T09:00:00Z'}");
        save("{id:9005,chargeBox:101,chargePoint:1002,status:FINISHED,startTime:'2024-09-01T09:00:00Z',username:'newbie@charging-provider.example'}");

        List<View> rows = rows();

        // Five rows: two month headers, the two finished charges of the later month with the
        // newest first, and the seeded charge.
        assertEquals(5, rows.size());
        assertEquals("July 2024", text(rows.get(0), R.id.header_month));
        assertEquals("HPC 1", text(rows.get(1), R.id.invoice_list_evse_id));
        assertEquals("Garage 2", text(rows.get(2), R.id.invoice_list_evse_id));
        assertEquals("May 2024", text(rows.get(3), R.id.header_month));
        assertEquals("Garage 1", text(rows.get(4), R.id.invoice_list_evse_id));
        View row = rows.get(1);
        assertEquals("CCS", text(row, R.id.invoice_list_plug_type));
        assertEquals("Autobahnweg 3, 8020 Graz", text(row, R.id.invoice_list_address));
        assertEquals("€ 13.50", text(row, R.id.invoice_list_costs));
        // A consumption of 30000 is shown as 30 kWh, so the stored value is divided by 1000 for
        // display.
        assertEquals("30 kWh", text(row, R.id.invoice_list_energy));
        // The expected date and time come from default-locale formatters, so the check does not
        // hard-code a locale.
        assertEquals(DateFormat.getDateInstance().format(july.getStartTime()), text(row, R.id.invoice_list_text_date));
        assertEquals(new SimpleDateFormat("HH:mm").format(july.getStartTime()), text(row, R.id.invoice_list_text_time));
        // A list with rows shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chargeAtASiteGoneFromTheMasterDataIsListedWithoutAddress() {
        StandIn.logIn(app, StandIn.DRIVER, StandIn.DRIVER_PW);
        // Only the site is removed; its charge box and charge point remain, so the charge still
        // resolves its EVSE name.
        backend.delete("site", 2); // the rest area closed; its box and point stay
        loadMasterData();
        save("{id:9002,chargeBox:201,chargePoint:2001,status:FINISHED,startTime:'2024-07-15T18:30:00Z',costs:'13.50',currency:EUR}");

        List<View> rows = rows();

        // Four rows: a header and the new charge, then a header and the seeded charge.
        assertEquals(4, rows.size());
        assertEquals("HPC 1", text(rows.get(1), R.id.invoice_list_evse_id));
        // The missing site leaves the address empty instead of dropping the row.
        assertEquals("", text(rows.get(1), R.id.invoice_list_address));
        assertEquals("Garage 1", text(rows.get(3), R.id.invoice_list_evse_id));
    }

    @Test
    public void noChargesShowTheEmptyToast() {
        StandIn.logIn(app, "newbie@charging-provider.example", "new-1234");
        loadMasterData();

        // With no charges the list has no rows, and the empty-placeholder text is shown as a
        // toast.
        assertEquals(0, rows().size());
        assertEquals(app.getString(R.string.placeholder_empty_title), ShadowToast.getTextOfLatestToast());
    }
}
