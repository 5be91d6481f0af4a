/*
 * Maps the Axis label, min and max properties onto six caller-supplied getter and setter
 * functions, so every read or write runs the matching function and no value is kept in this
 * object.
 */
package telriren.editors.chart.internal

import telriren.chart.Axis

/**
 * Implementation of Axis for the Chart field.
 */
class AxisImpl(
    private val getLabel: () -> String,
    private val setLabel: (String) -> Unit,
    private val getMin: () -> Double,
    private val setMin: (Double) -> Unit,
    private val getMax: () -> Double,
    private val setMax: (Double) -> Unit,
) : Axis {
    
    override var label: String
        get() = getLabel()
        set(value) = setLabel(value)
    
    override var min: Double
        get() = getMin()
        set(value) = setMin(value)
    
    override var max: Double
        get() = getMax()
        set(value) = setMax(value)
}
