/*
 * Shows the given labels in a modal dialog, one label per row in a scrolling panel, centred over
 * the parent window.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class DisordersDialog extends JDialog {
    public DisordersDialog(JFrame parent, String[] disorders) {
        super(parent, "Potential Disorders", true);
        // The row count equals the array length, so the grid has exactly one row per label.
        JPanel disordersPanel = new JPanel(new GridLayout(disorders.length, 1));

        for (String disorder : disorders) {
            JLabel disorderLabel = new JLabel(disorder);
            disordersPanel.add(disorderLabel);
        }

        getContentPane().add(new JScrollPane(disordersPanel), BorderLayout.CENTER);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(300, 200);
        setLocationRelativeTo(parent);
        // Because the dialog is modal, this blocks the constructor until the dialog is closed, and
        // closing it disposes it.
        setVisible(true);
    }
}
