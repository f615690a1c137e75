/*
 * A node in the feature tree: either a group heading named by a label, a common planet or a
 * house/ruler, or a leaf wrapping one aspect event. FeatureDataModel walks the tree through
 * getChildren and reads getAspectEvent for its columns, while toString gives the text shown in the
 * tree column.
 */
package telbetor.features.table;

import telbetor.PlanetDegree;
import telbetor.analyse.Util;
import telbetor.gui.eventstable.AspectEvent;

import java.util.ArrayList;
import java.util.List;

public class FeatureNode {

    /**
     * -1 means no common planet; any other value takes priority over the label and house/ruler in
     * toString.
     */
    private int commonPlanet = -1;
    private PlanetDegree houseOrRuler;
    private String label = "";

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    private List<FeatureNode> children = new ArrayList<FeatureNode>();
    private AspectEvent ae = null;

    public FeatureNode(String label, List<AspectEvent> children) {
        this.label = label;
        for (AspectEvent c : children) {
            // Each event becomes a leaf child with an empty label.
            this.children.add(new FeatureNode(c));
        }
    }

    public FeatureNode(String label) {
        this.label = label;
    }

    public FeatureNode(int commonPlanet) {
        this.commonPlanet = commonPlanet;
    }

    public int getCommonPlanet() {
        return commonPlanet;
    }

    public void setCommonPlanet(int commonPlanet) {
        this.commonPlanet = commonPlanet;
    }

    public FeatureNode(List<FeatureNode> children) {
        // Keeps the caller's list itself, so later changes to that list show in this node.
        this.children = children;
    }

    public FeatureNode(AspectEvent ae) {
        this.ae = ae;
    }

    public FeatureNode(PlanetDegree houseOrRuler, List<AspectEvent> children) {
        this.houseOrRuler = houseOrRuler;
        for (AspectEvent c : children) {
            this.children.add(new FeatureNode(c));
        }
    }

    public List<FeatureNode> getChildren() {
        return this.children;
    }

    public AspectEvent getAspectEvent() {
        return ae;
    }

    @Override
    public String toString() {
        // Example: with commonPlanet -1, an empty label and a house set, the result is the house's
        // planet-name string; the "|" characters are stripped only from the common-planet name.
        if (commonPlanet != -1) {
            return Util.getPlanetName(commonPlanet).replaceAll("\\|", "");
        }
        if (label.length() > 0) {
            return label;
        }
        if (houseOrRuler == null) {
            return "";
        }
        if (houseOrRuler.isHouse()) {
            return houseOrRuler.getPlanetNameString();
        } else {
            return Util.getPlanetName(houseOrRuler.getName());
        }

    }

    public PlanetDegree getHouseOrRuler() {
        return houseOrRuler;
    }

    public void setHouseOrRuler(PlanetDegree houseOrRuler) {
        this.houseOrRuler = houseOrRuler;
    }
}
