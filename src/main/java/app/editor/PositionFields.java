/*
 * Pairs one spot row's X and Y text fields. SpotPositionEditor stores it under the row's bone
 * selector and reads the fields when writing a bone-relative position. The constructor keeps only
 * the two fields.
 */
package app.editor;

import javax.swing.JSlider;
import javax.swing.JTextField;

public class PositionFields
{
    public JTextField xField;
    public JTextField yField;
    public PositionFields(JTextField xField,JTextField yField, JSlider sliderX, JSlider sliderY, String bone)
    {
        this.xField=xField;
        this.yField=yField;
        int x,y;

        // Parsing fails early when a field does not hold a whole number
        if(bone!=null)
        {

            x= Integer.parseInt(xField.getText());
            y= Integer.parseInt(yField.getText());
            int xCenter = MainFrame.screenWidth / 2;
            int yCenter = MainFrame.screenHeight / 2;
        }
        else
        {
            x= Integer.parseInt(xField.getText());
            y= Integer.parseInt(yField.getText());
        }

    }
}
