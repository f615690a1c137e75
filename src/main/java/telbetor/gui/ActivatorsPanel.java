/*
 * Lays out four ActivePlanetProfilePanel views side by side inside a scroll pane. It also carries
 * public horoscope fields (name, birth date, profile data, coordinates) that this class itself
 * never reads.
 */
package telbetor.gui;

import telbetor.analyse.ProfileData;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Calendar;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ActivatorsPanel extends JPanel {

    public String horoscopeName;
    public Calendar birthDate;
    public ProfileData pfd;
    public double longitude;
    public double latitude;
    public ActivePlanetProfilePanel activePlanet1Panel = new ActivePlanetProfilePanel();
    public ActivePlanetProfilePanel activePlanet2Panel = new ActivePlanetProfilePanel();
    public ActivePlanetProfilePanel activePlanet3Panel = new ActivePlanetProfilePanel();
    public ActivePlanetProfilePanel activePlanet4Panel = new ActivePlanetProfilePanel();

    public ActivatorsPanel() {
        JPanel planetsPanel = new JPanel();

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setViewportView(planetsPanel);

        // One row of four equal columns, filled left to right in the order the panels are added.
        planetsPanel.setLayout(new GridLayout(1, 4));
        planetsPanel.add(activePlanet1Panel);
        planetsPanel.add(activePlanet2Panel);
        planetsPanel.add(activePlanet3Panel);
        planetsPanel.add(activePlanet4Panel);

        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);

    }
}
