/*
 * Edits an asset's expiry rules: a maximum launch count, an absolute expire time typed as dd/MM/yy
 * HH:mm:ss, and a relative duration in days, hours and minutes. The constructor fills the fields
 * from saved JSON, and toJson writes them back, leaving out parts that are empty. Pressing Enter
 * in the time field runs updateExpireLabel, which shows the parsed time as epoch milliseconds in
 * the default time zone. toJson saves that label rather than the typed text, so the saved time is
 * whatever the label last showed.
 */
package app.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.json.JSONObject;

import app.extensions.util.KeyedStore;

public class ExpiryPanel extends JPanel implements ActionListener {

    public final JTextField minsField;
    public final JTextField hoursField;
    public final JTextField daysField;
    public final JTextField launchCountField;
    public final JTextField expireTimeField;
    public final JLabel expireTimeLabel;

    /**
     * A null or malformed json only stops the filling; the exception is swallowed at the end and
     * the remaining fields stay empty.
     */
    public ExpiryPanel(JSONObject json) {
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        JPanel fileLocationPanel = new JPanel();
        fileLocationPanel.add(new JLabel("Max Launch Count:-"));
        launchCountField = new JTextField();
        launchCountField.setColumns(4);
        fileLocationPanel.add(launchCountField);
        this.add(fileLocationPanel);

        JPanel expireDatePanel = new JPanel();
        expireDatePanel.add(new JLabel("Expire Time(dd/mm/yy hh/mm/ss):-"));
        expireTimeLabel = new JLabel("");
        expireTimeField = new JTextField();
        expireTimeField.setColumns(10); expireTimeField.addActionListener(this);

        expireDatePanel.add(expireTimeField);
        expireDatePanel.add(expireTimeLabel);
        this.add(expireDatePanel);

        JPanel expireDaysPanel = new JPanel();
        expireDaysPanel.add(new JLabel("Expire Days:-"));

        expireDaysPanel.add(new JLabel("Days"));
        daysField = new JTextField(); daysField.setColumns(4); expireDaysPanel.add(daysField);

        expireDaysPanel.add(new JLabel("Hours"));
        hoursField = new JTextField(); hoursField.setColumns(4); expireDaysPanel.add(hoursField);

        expireDaysPanel.add(new JLabel("Mins"));
        minsField = new JTextField(); minsField.setColumns(4); expireDaysPanel.add(minsField);
        this.add(expireDaysPanel);

        try {
            if (json.has("maximum_launch_count")) {
                launchCountField.setText(json.getString("maximum_launch_count"));
            }

            if (json.has("expireTime")) {
                // Saved as the label's milliseconds; the field shows them as a date again.
                expireTimeField.setText(new SimpleDateFormat("dd/MM/yy HH:mm:ss").format(new Date(Long.parseLong(json.getString("expireTime")))));
                updateExpireLabel();
            }

            if (json.has("expireDays")) {
                final KeyedStore <String, String> data = new KeyedStore <String, String> ();
                final String str = json.getString("expireDays");

                // Splits "days=2|hours=3|mins=0" into key/value pairs; a token without "=" throws
                // and ends the filling. parseInt then normalises values, for example "05" becomes
                // "5".
                final String [] tokens = str.split("\\|");
                for (int i = 0; i < tokens.length; i++) {
                    final String[] tokens2 = tokens[i].split("=");
                    data.put(tokens2[0], tokens2[1]);
                }

                daysField.setText(Integer.parseInt(data.getOrDefault("days", "0")) + "");
                hoursField.setText(Integer.parseInt(data.getOrDefault("hours", "0")) + "");
                minsField.setText(Integer.parseInt(data.getOrDefault("mins", "0")) + "");
                launchCountField.setText(json.getString("maximum_launch_count"));
            }

        } catch (Exception e) {
        }
    }

    /**
     * An empty field clears the label; unparsable text sets it to "ERROR", which toJson treats as
     * no expire time.
     */
    public final void updateExpireLabel() {

        String nativeDateString = expireTimeField.getText();
        try {

            if (nativeDateString.equals("")) {
                expireTimeLabel.setText("");
                return;
            }

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
            Date date = simpleDateFormat.parse (nativeDateString);
            long unixtime = date.getTime();

            expireTimeLabel.setText(unixtime + "");

        } catch (Exception e) {
            expireTimeLabel.setText("ERROR");
            e.printStackTrace();
        }
    }

    public JSONObject toJson() {

        try {
            JSONObject json = new JSONObject();

            // When all three fields are empty, expireDays is omitted; otherwise empty parts become
            // 0, so days "2" alone is saved as "days=2|hours=0|mins=0".
            if (daysField.getText().length() == 0 && hoursField.getText().length() == 0 && minsField.getText().length() == 0) {
                //do nothing
            } else {
                String str = "";
                if (daysField.getText().length() > 0) {
                    str += "days=" + daysField.getText();
                } else {
                    str += "days=0";
                }

                str += "|";
                if (hoursField.getText().length() > 0) {
                    str += "hours=" + hoursField.getText();
                } else {
                    str += "hours=0";
                }

                str += "|";
                if (minsField.getText().length() > 0) {
                    str += "mins=" + minsField.getText();
                } else {
                    str += "mins=0";
                }
                json.put("expireDays", str);
            }

            // Written only when something was typed and the label did not report a parse error.
            if (expireTimeField.getText().length() != 0 && !expireTimeLabel.getText().equals("ERROR")) {
                json.put("expireTime", expireTimeLabel.getText ());
            }

            if (launchCountField.getText().length() != 0) {
                json.put("maximum_launch_count", launchCountField.getText());
            }

            return json;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void actionPerformed(ActionEvent e) {
        updateExpireLabel();
    }
}
