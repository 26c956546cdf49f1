/*
 * Edits where a pack sits for each spot: one row for a default position, then one row per item
 * from ItemSource. Each row has an enable box, X and Y fields, two sliders, a bone choice and an
 * aspect-ratio offset toggle. buildUi parses the stored positions into the rows and enables only
 * the rows that have one, plus the default row. The fields and sliders keep each other in step
 * through actionPerformed and stateChanged. refreshBoneChoices fills the bone lists from the
 * owner's parent bones, and toJson writes the rows back in the string format addRow reads.
 */
package app.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.json.JSONException;
import org.json.JSONObject;

import app.iap.editor.data.ItemSource;
import app.extensions.util.KeyedStore;

public class SpotPositionEditor extends JPanel implements ItemListener,ActionListener,ChangeListener
{

    public JTextField[] xFields;
    public JTextField[] yFields;
    public JComboBox<String>[] boneSelectors;
    public JRadioButton[] aspectRatioToggles;
    public JSlider[] xSliders;
    public JSlider[] ySliders;
    public ArrayList<JCheckBox> checkBoxes;
    /**
     * Maps each row's box to every component in that row, including the box itself and its labels.
     */
    public KeyedStore<JCheckBox, ArrayList<Component>> componentGroups;
    /**
     * Keyed by each row's bone combo box, giving that row's X and Y fields.
     */
    public KeyedStore<JComboBox, PositionFields> positionByBone;
    /**
     * Maps a spot name to the bone parsed from its stored value; rows with no entry are
     * screen-relative.
     */
    public KeyedStore<String, String> boneByKey;
    /**
     * The bone list used at the last rebuild, which lets refreshBoneChoices skip a list that has
     * not changed.
     */
    public String[] lastBones;
    /**
     * Index 0 is always default; index i is item i-1.
     */
    public String[] spotNames;
    public final AssetPanel owner;

    public SpotPositionEditor(AssetPanel owner, JSONObject spotValues)
    {
        this.owner = owner;
        buildUi(spotValues);
    }



    public final void buildUi(JSONObject spotValues)
    {
        JPanel spotPanel=new JPanel();

        String[] spots = ItemSource.getItems();
        List<String> spotList = Arrays.asList(spots);
        // Example: items a and b give spotNames default, a, b, so every array below has three
        // slots.
        spotNames= new String[spotList.size()+1];
        for(int i=0;i<spotNames.length;i++)
        {
            if(i==0)
                spotNames[i]="default";
            else
            spotNames[i]=spotList.get(i-1);
        }

        // With a nonzero row count, GridLayout derives the column count from the number of
        // components, so the five panels each row adds lay out as five columns. For example, three
        // rows of five panels give fifteen components and five columns.
        GridLayout gridLayout=new GridLayout(spotNames.length,4,0,0);
        gridLayout.setVgap(10);
        gridLayout.setHgap(5);
        spotPanel.setLayout(gridLayout);
        JScrollPane scroller = new JScrollPane(spotPanel);
        scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        scroller.setPreferredSize(new Dimension(729, 388));

        checkBoxes=new ArrayList<JCheckBox>();
        xFields=new JTextField[spotNames.length];
        yFields=new JTextField[spotNames.length];
        aspectRatioToggles=new JRadioButton[spotNames.length];
        boneSelectors=new JComboBox[spotNames.length];
        xSliders=new JSlider[spotNames.length];
        ySliders=new JSlider[spotNames.length];
        boneByKey=new KeyedStore<String, String>();
        componentGroups =new KeyedStore<JCheckBox,ArrayList<Component>>();
        positionByBone=new KeyedStore<JComboBox,PositionFields>();
        boolean[] binds = new boolean[spotNames.length];
        KeyedStore<String, String> spotPositions=new KeyedStore<String, String>();

        if(spotValues!=null)
        {
            try
            {
                // The pack's plain position is stored under the default spot.
                if(spotValues.has("position"))
                    spotPositions.put("default",""+ spotValues.getString("position"));
                if(spotValues.has("spotPositions"))
                {
                    JSONObject posJson = spotValues.getJSONObject("spotPositions");
                    Iterator<String> sporIds = posJson.keys();
                    while(sporIds.hasNext())
                    {
                        String spotId = sporIds.next();
                        // Each spot's own stored value is kept under its id, which only matches a
                        // row whose name equals it.
                        spotPositions.put(spotId, "" + posJson.getString(spotId));
                    }
                }
            } catch (Exception e) {e.printStackTrace();}
        }
        for(int i = 0; i< spotNames.length; i++)
        {
            // The default row is always bound; any other row only when a value was stored for it.
            if(i==0||spotPositions.containsKey(spotNames[i]))
            {
                binds[i] = true;
            }
            // Rows are appended in index order, so checkBoxes.get(i) belongs to row i.
            addRow(spotPanel, spotPositions,i);
        }

        // Disables every component except the boxes, labels included, then re-enables the bound
        // rows, so the boxes stay clickable.
        List<Component> components = collectComponents(spotPanel);
              for(Component c:components)
           {
               if(!(c instanceof JCheckBox))
                   c.setEnabled(false);
           }
           for(int i=0;i < binds.length ;i++)
           {
               if(binds[i])
               {
                   checkBoxes.get(i).setEnabled(true);
                   checkBoxes.get(i).setSelected(true);
                   List<Component> grouped=componentGroups.get(checkBoxes.get(i));
                   for (Component c : grouped)
                   {
                       if (!(c instanceof JCheckBox))
                           c.setEnabled(true);
                   }
               }
           }
        add(scroller);
    }
    public final void addRow(JPanel spotPanel, KeyedStore<String, String> spotPositions,int spotIndex)
    {

        // A spot without its own value inherits the default's; bind is null when neither exists,
        // which leaves the screen centre.
        String bind = spotPositions.getOrDefault(spotNames[spotIndex], spotPositions.get("default"));
        // Example: a 1920 by 1080 screen gives 960, 540.
        String x =""+ (MainFrame.screenWidth/2);
        String y =""+ (MainFrame.screenHeight/2);
        boolean isOffset=false;
        if(bind!=null)
        {
            // Plain forms are x,y and x,y:offset. Any value containing the text bone is read as
            // bone:name, optionally followed by :x,y and :offset. Example: 120,340:true gives x
            // 120, y 340 and offset on.
            if(!bind.contains("bone"))
            {
                if(bind.contains(":"))
                {
                    String[] sub = bind.split(":");
                    String[] cords = sub[0].split(",");
                    x = cords[0];
                    y=cords[1];
                    isOffset=Boolean.parseBoolean(sub[1]);
                }
                else
                {
                    String[] cords = bind.split(",");
                    x = cords[0];
                    y=cords[1];
                }
            }
            else
            {
                String[] sub = bind.split(":");
                String bonePretty = sub[1];
                // Example: bone:head:5,-10 gives bone head, x 5, y -10 and offset off; bone:head
                // alone places the row at 0,0 from the bone.
                if(sub.length>2)
                {
                    String[] cords = sub[2].split(",");
                    x = cords[0];
                    y=cords[1];
                    if(sub.length>3)
                        isOffset = Boolean.parseBoolean(sub[3]);
                    else
                        isOffset=false;
                }
                else
                {
                    x = "0";
                    y="0";
                    isOffset=false;
                }
                // Recorded per spot, so an inherited bone default also makes this row
                // bone-relative.
                boneByKey.put(spotNames[spotIndex],bonePretty);
            }
        }


        JCheckBox toggle = new JCheckBox("");
        toggle.addItemListener(this);
        checkBoxes.add(toggle);
        JPanel checkPanel=new JPanel();

        checkPanel.add(toggle);
        checkPanel.add(new JLabel(""+spotNames[spotIndex]));


        // The default row, and every row of a pack with a parent panel, hides its box;
        // refreshBoneChoices repeats this rule.
        if(owner.parentPanel!=null||spotIndex==0)
        {
            toggle.setVisible(false);

        }




        JTextField valueX = new JTextField(x);
        // The name holds the axis and the row, such as X:3 or Y:3, which the listeners split with
        // substring(2).
        valueX.setName("X:"+spotIndex);
        valueX.setColumns(4);
        xFields[spotIndex]=valueX;
        valueX.addActionListener(this);

        JTextField valueY = new JTextField(y);
        valueY.setColumns(4);
        valueY.setName("Y:"+spotIndex);
        yFields[spotIndex]=valueY;
        valueY.addActionListener(this);

        JPanel xyPanel=new JPanel();
        xyPanel.add(new JLabel("X:"));
        xyPanel.add(valueX);
        xyPanel.add(new JLabel("Y:"));
        xyPanel.add(valueY);


        JPanel bonePanel = new JPanel();

        JComboBox<String> bone= new JComboBox<String>();
        bonePanel.add(new JLabel("Bone:"));
        bonePanel.add(bone);
        bone.setPrototypeDisplayValue("Select Bone");
        boneSelectors[spotIndex]=bone;
        bone.addActionListener(this);

        JPanel sliderPanel = new JPanel();

        sliderPanel.setPreferredSize(new Dimension(100,40));
        // Bone-relative spots use an offset range, screen spots the whole screen
        int xOrigin = boneByKey.get(spotNames[spotIndex])!=null?-100:0;
        int xBound = boneByKey.get(spotNames[spotIndex])!=null?100:MainFrame.screenWidth;
        int yOrigin = boneByKey.get(spotNames[spotIndex])!=null?-100:0;
        int yBound = boneByKey.get(spotNames[spotIndex])!=null?100:MainFrame.screenHeight;
        // Coordinates must be whole numbers inside the slider range, since parseInt rejects other
        // text and JSlider rejects a starting value outside its range.
        JSlider sliderX = new JSlider(xOrigin,xBound,Integer.parseInt(x));
        sliderX.setPreferredSize(new Dimension(100,15));
        sliderX.setName("X:"+spotIndex);

        JSlider sliderY = new JSlider(yOrigin,yBound,Integer.parseInt(y));
        sliderY.setPreferredSize(new Dimension(100,15));
        sliderY.setName("Y:"+spotIndex);

        sliderPanel.add(sliderX);
        sliderPanel.add(sliderY);


        sliderX.addChangeListener(this);
        sliderY.addChangeListener(this);

        xSliders[spotIndex]=sliderX;
        ySliders[spotIndex]=sliderY;


        JPanel offsetPanel = new JPanel();
        aspectRatioToggles[spotIndex] = new JRadioButton("AspectRatioOffset?");
        aspectRatioToggles[spotIndex].addChangeListener(this);
        if(isOffset)
        {
            aspectRatioToggles[spotIndex].setSelected(true);
        }

        offsetPanel.add(aspectRatioToggles[spotIndex]);




        // Five panels per row, in the column order of the grid.
        spotPanel.add(checkPanel);
        spotPanel.add(xyPanel);
        spotPanel.add(sliderPanel);
        spotPanel.add(bonePanel);
        spotPanel.add(offsetPanel);


        List<Component> components1 = new ArrayList<>();

        components1.addAll(collectComponents(xyPanel));
        components1.addAll(collectComponents(bonePanel));
        components1.addAll(collectComponents(sliderPanel));
        components1.addAll(collectComponents(checkPanel));
        components1.addAll(collectComponents(offsetPanel));
        componentGroups.put(toggle,(ArrayList<Component>)components1);
        // Both fields have already been parsed as numbers for the sliders, so PositionFields does
        // not fail here.
        positionByBone.put(boneSelectors[spotIndex],new PositionFields(xFields[spotIndex],yFields[spotIndex],xSliders[spotIndex],ySliders[spotIndex], boneByKey.get(spotNames[spotIndex])));
    }

    public List<Component> collectComponents(Container con)
    {
        // Walks depth first, parents before children. Every Swing component is a Container, so
        // inner parts such as a combo's arrow button are collected too.
        Component[] all = con.getComponents();
        List<Component> reem = new ArrayList<Component>();
        for(Component compy:all)
        {
           reem.add(compy);
           if(compy instanceof Container)
           {
               reem.addAll(collectComponents(((Container)compy)));
           }
        }
        return reem;
    }

    /**
     * Serializes the position of every enabled spot (and the default one), keyed by spot name.
     * A selected bone turns the entry into a bone-relative position.
     * @return the spot positions, or null if they could not be written
     */
    public JSONObject toJson()
    {
        try
        {
            JSONObject json  = new JSONObject();

            for(int i=0;i<checkBoxes.size();i++)
            {
                // The default row is written even when its box is unticked.
                if(checkBoxes.get(i).isSelected()||i==0)
                {
                    // Read from the sliders, so a plain value comes out clamped to the slider
                    // range.
                    String x = String.valueOf(xSliders[i].getValue());
                    String y = String.valueOf(ySliders[i].getValue());
                    if(x.length()>0&&y.length()>0)
                    {
                        String value = ""+x + "," +y+ ":"+aspectRatioToggles[i].isSelected();
                        json.put(""+spotNames[i],value);
                    }
                    // The string null is the no-bone choice added by refreshBoneChoices. A real
                    // bone overwrites the plain entry and takes the text fields, so offsets beyond
                    // the slider range survive. Example: bone:head:5,-10:false.
                    if(boneSelectors[i].getSelectedItem()!=null&&!boneSelectors[i].getSelectedItem().toString().equals("null"))
                    {
                        PositionFields fields = positionByBone.get(boneSelectors[i]);
                        String value ="bone:"+boneSelectors[i].getSelectedItem().toString()+":"+fields.xField.getText()+","+fields.yField.getText()+":"+aspectRatioToggles[i].isSelected();
                        json.put(""+spotNames[i],value);
                    }

                }
            }
            return json;
        }
        catch(JSONException json)
        {
            json.printStackTrace();
            return null;
        }
    }


    public void refreshBoneChoices()
    {



        for(int i=0;i<checkBoxes.size();i++)
        {
            // Only a parentless pack shows boxes, and never on the default row.
            if(owner.parentPanel==null&&i!=0)
                checkBoxes.get(i).setVisible(true);
            else
                checkBoxes.get(i).setVisible(false);
        }
        // Arrays.equals compares element by element, so the combos are rebuilt only when the
        // parent bone list has changed.
        if(lastBones==null||!Arrays.equals(lastBones, owner.getParentBones()))
        {
            for (int i = 0; i < boneSelectors.length; i++)
            {
                // Clearing and refilling can fire action events to this class, which
                // actionPerformed ignores because their source is not a text field.
                boneSelectors[i].removeAllItems();
                boolean selected = false;
                for (int j = 0; j < owner.getParentBones().length; j++)
                {
                    boneSelectors[i].addItem(owner.getParentBones()[j]);
                    // Preselects the bone parsed from the stored value, or matches an empty string
                    // when the spot has none.
                    if (owner.getParentBones()[j].equals(boneByKey.getOrDefault(spotNames[i], "")))
                    {
                        boneSelectors[i].setSelectedItem(owner.getParentBones()[j]);
                        selected = true;
                    }

                }
                // null always goes last and is selected when the stored bone is not among the
                // parent bones.
                boneSelectors[i].addItem("null");
                if(!selected)
                {
                    boneSelectors[i].setSelectedItem("null");
                }
            }
            lastBones = owner.getParentBones();
            revalidate();
            repaint();
        }
    }

    /**
     * Ticking a spot enables its row, unticking disables it.
     */
    @Override
    public void itemStateChanged(ItemEvent e)
    {
        JCheckBox toggle = (JCheckBox) e.getItemSelectable();
        for (Component c : componentGroups.get(toggle))
        {
            // The box itself is skipped so that it stays usable to re-enable the row.
            if (!(c instanceof JCheckBox))
                c.setEnabled(toggle.isSelected());
        }
    }

    /**
     * Enter in an X or Y field moves the row's slider to it.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() instanceof JTextField)
        {
            JTextField field = (JTextField) e.getSource();
            // Example: the name Y:3 gives row 3 and the Y slider.
            int row = Integer.parseInt(field.getName().substring(2));
            JSlider slider = (field.getName().startsWith("X") ? xSliders : ySliders)[row];
            try
            {
                // setValue clamps into the slider range and, when the value changes, fires
                // stateChanged, which leaves the typed text alone if it clamps to the same value.
                slider.setValue(Integer.parseInt(field.getText()));
            }
            catch (NumberFormatException ex)
            {
                // Text that is not a whole number is replaced by the slider's current value.
                field.setText("" + slider.getValue());
            }
        }
    }

    /**
     * A moved slider writes its value to the row's field. A value the slider only clamped to its
     * range, such as a negative bone offset typed in, stays in the field.
     */
    @Override
    public void stateChanged(ChangeEvent e)
    {
        if (e.getSource() instanceof JSlider)
        {
            JSlider slider = (JSlider) e.getSource();
            int row = Integer.parseInt(slider.getName().substring(2));
            JTextField field = (slider.getName().startsWith("X") ? xFields : yFields)[row];
            boolean inStep;
            try
            {
                // Example: on a -100 to 100 bone slider, a field of 150 clamps to 100, which
                // equals the slider, so the field keeps 150. A field of 40 with the slider dragged
                // to 60 is out of step, so the field becomes 60.
                inStep = slider.getValue() == Math.max(slider.getMinimum(), Math.min(slider.getMaximum(), Integer.parseInt(field.getText())));
            }
            catch (NumberFormatException ex)
            {
                inStep = false;
            }
            if (!inStep)
                field.setText("" + slider.getValue());
        }
    }
}
