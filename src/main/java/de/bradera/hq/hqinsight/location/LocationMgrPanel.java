/*
 * Lays out a LocationPanel in the centre below a row with a scale combo box, and keeps the panel's
 * scale in step with the selection. The constructor must build the widgets before the
 * LocationPanel and before the first applyScale call, which reads the combo box.
 */
package de.bradera.hq.hqinsight.location;

import de.bradera.hq.location.Locations;
import de.bradera.hq.objectbus.BusStation;
import de.bradera.time.Clock;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This panel shows a LocationPanel together with a scale selector.
 */
public class LocationMgrPanel extends JPanel {
    private final LocationPanel mLocPanel;

    private JLabel mLabelScale;
    private JPanel mPanelScale;
    private JComboBox mComboBoxScale;


    public LocationMgrPanel( BusStation stat, Locations locs, Clock clk ) {
        initComponents();

        mLocPanel = new LocationPanel( stat, locs, clk );
        add( mLocPanel, BorderLayout.CENTER );

        applyScale();
    }

    private void applyScale() {
        // 0.1, 1.0, 10, 100, 1000
        String s = (String)mComboBoxScale.getSelectedItem();

        // The items are meters per pixel while the nodes take pixels per meter, so the value is
        // inverted: the default "10" becomes 0.1, which is also LocationPanel's own starting
        // scale.
        double scale = Double.parseDouble( s );
        scale = 1.0 / scale;

        mLocPanel.setDimensionScale( scale );
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        mPanelScale = new JPanel();
        mLabelScale = new JLabel();
        mComboBoxScale = new JComboBox();

        setLayout(new BorderLayout());

        mLabelScale.setText("Scale (meter/pixel): ");
        mPanelScale.add(mLabelScale);

        mComboBoxScale.setModel(new DefaultComboBoxModel(new String[] { "0.1", "1.0", "10", "100", "1000" }));
        // Selects "10" as the starting value.
        mComboBoxScale.setSelectedIndex(2);
        mComboBoxScale.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Each change of selection rescales every node at once.
                mComboBoxScaleActionPerformed(evt);
            }
        });

        mPanelScale.add(mComboBoxScale);

        add(mPanelScale, BorderLayout.NORTH);

    }

    private void mComboBoxScaleActionPerformed(ActionEvent evt) {
        applyScale();
    }

}
