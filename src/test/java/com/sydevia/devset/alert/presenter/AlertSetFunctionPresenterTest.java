/*
 * Tests the smart-alert presenter with no screen: getFunctionViewData builds a function's list of
 * choices, and showShapeOnCanvas tells the view interface what to draw. The fake view records each
 * callback as a string in drawn, so a test can check the exact calls and their order.
 */
package com.sydevia.devset.alert.presenter;

import com.lib.FunSDK;
import com.sydevia.devset.alert.model.FunctionViewItemElement;
import com.sydevia.devset.alert.view.AlertSetFunctionInterface;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The smart-alert drawing helper behind AlertSetActivity: function lists and the shape each choice draws. */
@RunWith(RobolectricTestRunner.class)
public class AlertSetFunctionPresenterTest {
    /**
     * JUnit makes a new test instance for each test, so this list starts empty every time.
     */
    private final List<String> drawn = new ArrayList<>();
    private final AlertSetFunctionPresenter presenter = new AlertSetFunctionPresenter(new AlertSetFunctionInterface() {
        @Override
        public void setShapeType(int shapeType) {
            drawn.add("shape " + shapeType);
        }

        @Override
        public void setAlertDirection(int direction) {
            drawn.add("direction " + direction);
        }
    });

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    @Test
    public void eachChoiceDrawsItsShape() {
        List<FunctionViewItemElement> shapes = presenter.getFunctionViewData(1);
        // Function 1 offers six shapes: the first is the triangle, and the last, at index 5, is
        // the custom shape.
        assertEquals(6, shapes.size());
        assertEquals(FunSDK.TS("smart_analyze_shape_triangle"), shapes.get(0).text);
        assertEquals(R.drawable.smart_analyze_shape_customize_sel, shapes.get(5).selectedResId);
        for (int i = 0; i < shapes.size(); i++) {
            // Each of the six function-1 choices is drawn once, in index order.
            presenter.showShapeOnCanvas(i, 1);
        }
        presenter.showShapeOnCanvas(2, 0);
        presenter.showShapeOnCanvas(2, 3);
        // The eight calls above must record exactly these nine entries, in call order; the list
        // has no shape 7, so a shape number is not the index plus a fixed offset.
        assertEquals("[shape 3, shape 4, shape 5, shape 6, shape 8, shape 9, shape 2, direction 2, shape 10]", drawn.toString());
    }

    @Test
    public void unknownFunctionHasNoChoicesAndDrawsNothing() {
        // Function 7 has no choices, and neither an unknown function nor an index past function
        // 1's six shapes may call the view.
        assertTrue(presenter.getFunctionViewData(7).isEmpty());
        presenter.showShapeOnCanvas(0, 7);
        presenter.showShapeOnCanvas(9, 1);
        assertTrue(drawn.isEmpty());
    }
}
