package com.lorvotor.controls;

/**
 * Represents an operator in a filtering expression.
 * 
 */
public class OperationFilterExpression extends FilterExpression
{
    /**
     * The _has flags record that a setter ran, not that the side is non-null. For example,
     * setLeft(null) still makes getHasLeft return true.
     */
    private FilterExpression _left = null;
    private boolean _hasLeft = false;
    private FilterExpression _right = null;
    private boolean _hasRight = false;
    private FilterExpressionOperatorType _operator = FilterExpressionOperatorType.NONE;

    /**
     * Initializes a new instance of OperationFilterExpression class.
     */
    public OperationFilterExpression()
    {
    }

    /**
     * Initializes new instance of OperationFilterExpression class.
     * 
     * @param left The left side of the expression.
     * 
     * @param operator The operator in the middle of the expression.
     * 
     * @param right The right side of the expression.
     * 
     */
    public OperationFilterExpression(FilterExpression left, FilterExpressionOperatorType operator, FilterExpression right)
    {
        // Assigns the fields directly, so getHasLeft and getHasRight stay false and
        // updateBooleanReturn is not called. The overloads taking a property name go through the
        // setters instead.
        this._left = left;
        this._operator = operator;
        this._right = right;
    }

    /**
     * Initializes new instance of OperationFilterExpression class.
     * 
     * @param left The property name on the left side of the expression.
     * 
     * @param operator The operator in the middle of the expression.
     * 
     * @param right The right side of the expression.
     * 
     */
    public OperationFilterExpression(String left, FilterExpressionOperatorType operator, FilterExpression right)
    {
         this();

        setPropertyName(left);
        setOperator(operator);
        this._right = right;
    }

    /**
     * Initializes new instance of OperationFilterExpression class.
     * 
     * @param left The left side of the expression.
     * 
     * @param operator The operator in the middle of the expression.
     * 
     * @param right The value on the right side of the expression.
     * 
     */
    public OperationFilterExpression(FilterExpression left, FilterExpressionOperatorType operator, Object right)
    {
        this._left = left;
        this._operator = operator;
        setValue(right);
    }

    /**
     * Initializes new instance of OperationFilterExpression class.
     * 
     * @param left The property name on the left side of the expression.
     * 
     * @param operator The operator in the middle of the expression.
     * 
     * @param right The value on the right side of the expression.
     * 
     */
    public OperationFilterExpression(String left, FilterExpressionOperatorType operator, Object right)
    {
         this();
        
        setPropertyName(left);
        this._operator = operator;
        setValue(right);
    }

    /**
     * Resolves whether the expression has a boolean return.
     * 
     * @return The resolved boolean return value.
     * 
     */
    protected boolean resolveHasBooleanReturn()
    {
        // Depends only on the operator. setLeft, setRight and setOperator call updateBooleanReturn
        // so this is resolved again after each change.
        return getIsBooleanOperation();
    }

    /**
     * Determines if the operation is a comparison operation.
     */
    public boolean getIsComparisonOperation()
    {
        switch (getOperator())
        {
            // NONE counts as a comparison, matching evaluate, which treats NONE as EQUAL.
            case NONE:
            case EQUAL:
            case GREATER_THAN:
            case GREATER_THAN_OR_EQUAL:
            case LESS_THAN:
            case LESS_THAN_OR_EQUAL:
            case NOT_EQUAL:
                {
                    return true;
                }

            default:
                {
                    break;
                }
        }

        return false;
    }

    /**
     * Sets the property name.
     */
    public String setPropertyName(String value)
    {
        // The name is wrapped as a property reference and stored as the left operand.
        setLeft(property(value));

        return value;
    }

    /**
     * Gets the property name.
     */
    public String getPropertyName()
    {
        if (this._left != null && this._left.getIsPropertyReference())
        {
            return ((PropertyReferenceFilterExpression)this._left).getPropertyReference();
        }

        return null;
    }

    /**
     * Determines if the expression has the property.
     */
    public boolean getHasPropertyName()
    {
        return this._left != null && this._left.getIsPropertyReference();
    }

    /**
     * Sets the value.
     */
    public Object setValue(Object value)
    {
        // A null value is stored as a null literal, not as a null right side, so getHasValue still
        // returns true afterwards.
        if (value == null)
        {
            setRight(nullLiteral());

            return value;
        }

        setRight(literal(value));
        return value;
    }

    /**
     * Gets the value.
     */
    public Object getValue()
    {
        // Returns null in three cases: no right side, a null literal, or a right side that is not
        // a literal. A null result therefore does not tell these cases apart.
        if (this._right == null)
        {
            return null;
        }

        if (this._right.getIsNull())
        {
            return null;
        }

        if (this._right.getIsLiteral() == false)
        {
            return null;
        }

        return ((LiteralFilterExpression)this._right).getLiteralValue();
    }

    /**
     * Determines if the expression has the value.
     */
    public boolean getHasValue()
    {
        // Also true when the right side is a null literal.
        return _right != null;
    }

    /**
     * Sets the left part of the operation.
     */
    public FilterExpression setLeft(FilterExpression value)
    {
        this._left = value;
        this._hasLeft = true;
        updateBooleanReturn();

        return value;
    }

    /**
     * Gets the left part of the operation.
     */
    public FilterExpression getLeft()
    {
        return this._left;
    }

    public boolean getHasLeft()
    {
        return this._hasLeft;
    }

    /**
     * Sets the right expression.
     */
    public FilterExpression setRight(FilterExpression value)
    {
        this._right = value;
        this._hasRight = true;
        updateBooleanReturn();

        return value;
    }

    /**
     * Gets the right expression.
     */
    public FilterExpression getRight()
    {
        return this._right;
    }

    public boolean getHasRight()
    {
        return this._hasRight;
    }

    /**
     * Sets the operator of the expression.
     */
    public FilterExpressionOperatorType setOperator(FilterExpressionOperatorType value)
    {
        this._operator = value;
        updateBooleanReturn();

        return value;
    }

    /**
     * Gets the operator of the expression.
     */
    public FilterExpressionOperatorType getOperator()
    {
        return this._operator;
    }

    /**
     * Determines if the expression has the operator.
     */
    public boolean getHasOperator()
    {
        return this._operator != FilterExpressionOperatorType.NONE;
    }

    /**
     * Internal function for evaluating whether the operation is a boolean operation.
     * 
     * @return True if the operation is a boolean operation; otherwise false.
     * 
     */
    protected boolean getIsBooleanOperation()
    {
        // Arithmetic operators, GROUPING and NONE do not count as boolean.
        switch (getOperator())
        {
            case EQUAL:
            case NOT_EQUAL:
            case GREATER_THAN:
            case LESS_THAN:
            case GREATER_THAN_OR_EQUAL:
            case LESS_THAN_OR_EQUAL:
            case AND:
            case OR:
            case NOT:
                {
                    return true;
                }

            default:
                {
                    return false;
                }
        }

    }

    /**
     * Evaluates the object by the expresion and returns the result.
     * 
     * @param item The object to be evaluated.
     * 
     * @param provider The DataSourceDataProvider, which is used for extracting the property value.
     * 
     * @param schema The DataSourceSchema of the object being evaluated.
     * 
     * @return The value of the evaluation.
     * 
     */
    public Object evaluate(Object item, DataSourceDataProvider provider, DataSourceSchema schema)
    {
        // Dispatches on the operator. Any operator without a case here reaches the throw below.
        switch (getOperator())
        {
            case NONE:
            case EQUAL:
            case NOT_EQUAL:
            case GREATER_THAN:
            case LESS_THAN:
            case LESS_THAN_OR_EQUAL:
            case GREATER_THAN_OR_EQUAL:
                {
                    return evaluateComparison(item, provider, schema);
                }

            case AND:
            case OR:
            case NOT:
                {
                    return evaluateLogical(item, provider, schema);
                }

            case ADD:
            case SUBTRACT:
            case MULTIPLY:
            case DIVIDE:
            case MODULO:
                {
                    return evaluateArithmetic(item, provider, schema);
                }

            // A grouping evaluates only its left operand when present, otherwise its right
            // operand. If both are missing it yields null.
            case GROUPING:
                {
                    if (getLeft() != null)
                    {
                        return getLeft().evaluate(item, provider, schema);
                    }

                    if (getRight() == null)
                    {
                        return null;
                    }

                    return getRight().evaluate(item, provider, schema);
                }

        }

        throw new UnsupportedOperationException();
    }

    /**
     * Produces a sign-style result and maps it to the operator. A negative result means left is
     * less, zero means equal and positive means left is greater.
     */
    private Object evaluateComparison(Object item, DataSourceDataProvider provider, DataSourceSchema schema)
    {
        // evaluate the two operators
        Object leftObj = getLeft() != null ? getLeft().evaluate(item, provider, schema) : null;
        Object rightObj = getRight() != null ? getRight().evaluate(item, provider, schema) : null;

        Comparable leftComparable = (Comparable)Caster.dynamicCast(leftObj, Comparable.class);
        Comparable rightComparable = (Comparable)Caster.dynamicCast(rightObj, Comparable.class);

        // a NaN on either side never satisfies the comparison
        if (leftObj instanceof Float && Float.isNaN((Float)leftObj) ||
            rightObj instanceof Float && Float.isNaN((Float)rightObj) || 
            leftObj instanceof Double && Double.isNaN((Double)leftObj) ||
            rightObj instanceof Double && Double.isNaN((Double)rightObj))
        {
            return false;
        }

        // see which one is not Comparable; if both are then compareTo will always work.

        int result = 0;
        if (leftComparable == null)
        {
            if (rightComparable != null)
            {
                if (leftObj == null)
                {
                    result = 1;
                    if (rightComparable.compareTo(0) > 0)
                    {
                        result = -1;
                    }

                }
                else
                {
                    // The right side is the receiver here, so the sign is flipped to keep
                    // "positive means left is greater".
                    result = rightComparable.compareTo(leftObj) == 0 ? 0 : 1;
                    if (rightComparable.compareTo(leftObj) > 0)
                    {
                        result = -1;
                    }
                }

            }
            else
            {
                // When neither side is Comparable, the values are compared by their toString text.
                String string1 = leftObj != null ? leftObj.toString() : null;
                String string2 = rightObj != null ? rightObj.toString() : null;

                if (string1 != null)
                {
                    if (string2 == null)
                    {
                        // A non-null left value sorts after a missing right value.
                        result = 1;

                    }
                    else
                    {
                        result = string1.compareTo(string2);
                    }

                }
                else
                {
                    // Two missing values compare as equal, so EQUAL is true and NOT_EQUAL is
                    // false.
                    if (string2 == null)
                    {
                        result = 0;

                    }
                    else
                    {
                        if (string1 == null)
                        {
                            result = -1;
                        }
                        else
                        {
                            result = string2.compareTo(string1) == 0 ? 0 : 1;
                            if (string2.compareTo(string1) > 0)
                            {
                                result = -1;
                            }

                        }

                    }

                }

            }

        }
        else if (rightObj != null)
        {
            // The right value is passed as an Object, so its type must be one the left value's
            // compareTo accepts.
            result = leftComparable.compareTo(rightObj);
        }
        else
        {
            result = leftComparable.compareTo(0);
            if (result == 0)
            {
                result = -1;
            }

        }

        // NONE behaves like EQUAL, as in getIsComparisonOperation.
        switch (getOperator())
        {
            case NONE:
            case EQUAL:
                {
                    return result == 0;
                }

            case NOT_EQUAL:
                {
                    return result != 0;
                }

            case GREATER_THAN:
                {
                    return result > 0;
                }

            case LESS_THAN:
                {
                    return result < 0;
                }

            case LESS_THAN_OR_EQUAL:
                {
                    return result <= 0;
                }

            case GREATER_THAN_OR_EQUAL:
                {
                    return result >= 0;
                }

        }

        throw new UnsupportedOperationException();
    }

    /**
     * Both operands must evaluate to Boolean or null; any other type throws at the casts below.
     */
    private Object evaluateLogical(Object item, DataSourceDataProvider provider, DataSourceSchema schema)
    {
        // evaluate the two operators
        Object leftObj = getLeft() != null ? getLeft().evaluate(item, provider, schema) : null;
        Object rightObj = getRight() != null ? getRight().evaluate(item, provider, schema) : null;

        
        // in case neither expression can be evaluated stop the evaluation
        if (rightObj == null && leftObj == null)
        {
            // If both sides are missing, the result is false for every logical operator, including
            // NOT.
            return false;
        }

        // A single missing side counts as false. For example, "x OR missing" equals x, and "x AND
        // missing" is false.
        if (rightObj == null)
        {
            rightObj = false;
        }

        if (leftObj == null)
        {
            leftObj = false;
        }

        switch (getOperator())
        {
            case OR:
                {
                    return ((Boolean)leftObj).booleanValue() || ((Boolean)rightObj).booleanValue();
                }

            case AND:
                {
                    return ((Boolean)leftObj).booleanValue() && ((Boolean)rightObj).booleanValue();
                }

            case NOT:
                {
                    // NOT negates the left operand when present, otherwise the right one,
                    // mirroring how the visitor renders it.
                    if (getLeft() == null)
                    {
                        return !((Boolean)rightObj).booleanValue();
                    }

                    return !((Boolean)leftObj).booleanValue();
                }

        }

        return false;
    }

    /**
     * A missing operand makes the result the other operand unchanged. For example, 5 + missing
     * returns 5.
     */
    private Object evaluateArithmetic(Object item, DataSourceDataProvider provider, DataSourceSchema schema)
    {
        // evaluate the two operators
        Object leftObj = getLeft() != null ? getLeft().evaluate(item, provider, schema) : null;
        Object rightObj = getRight() != null ? getRight().evaluate(item, provider, schema) : null;

        if (leftObj == null)
        {
            return rightObj;
        }

        if (rightObj == null)
        {
            return leftObj;
        }

        if (leftObj == null && rightObj == null)
        {
            return (double)0;
        }

        // The boxed type is checked in the order Double, Float, Long, Integer, Short, Byte. Both
        // operands are cast to that type, so they must share it.
        if (leftObj instanceof Double || rightObj instanceof Double)
        {
            switch (getOperator())
            {
                case ADD:
                    return (Double)leftObj + (Double)rightObj;
                case SUBTRACT:
                    return (Double)leftObj - (Double)rightObj;
                case MULTIPLY:
                    return (Double)leftObj * (Double)rightObj;
                case DIVIDE:
                    // Double division by zero follows IEEE rules: 1.0 / 0.0 gives Infinity and 0.0
                    // / 0.0 gives NaN, with no exception.
                    return (Double)leftObj / (Double)rightObj;
                case MODULO:
                    return (Double)leftObj % (Double)rightObj;
            }
        }

        if (leftObj instanceof Float || rightObj instanceof Float)
        {
            switch (getOperator())
            {
                case ADD:
                    return (Float)leftObj + (Float)rightObj;
                case SUBTRACT:
                    return (Float)leftObj - (Float)rightObj;
                case MULTIPLY:
                    return (Float)leftObj * (Float)rightObj;
                case DIVIDE:
                    return (Float)leftObj / (Float)rightObj;
                case MODULO:
                    return (Float)leftObj % (Float)rightObj;
            }
        }

        if (leftObj instanceof Long || rightObj instanceof Long)
        {
            switch (getOperator())
            {
                case ADD:
                    return (Long)leftObj + (Long)rightObj;
                case SUBTRACT:
                    return (Long)leftObj - (Long)rightObj;
                case MULTIPLY:
                    return (Long)leftObj * (Long)rightObj;
                case DIVIDE:
                    // Long and int division or modulo by zero throws ArithmeticException.
                    return (Long)leftObj / (Long)rightObj;
                case MODULO:
                    return (Long)leftObj % (Long)rightObj;
            }
        }

        if (leftObj instanceof Integer || rightObj instanceof Integer)
        {
            switch (getOperator())
            {
                case ADD:
                    return (Integer)leftObj + (Integer)rightObj;
                case SUBTRACT:
                    return (Integer)leftObj - (Integer)rightObj;
                case MULTIPLY:
                    return (Integer)leftObj * (Integer)rightObj;
                case DIVIDE:
                    return (Integer)leftObj / (Integer)rightObj;
                case MODULO:
                    return (Integer)leftObj % (Integer)rightObj;
            }
        }

        if (leftObj instanceof Short || rightObj instanceof Short)
        {
            switch (getOperator())
            {
                case ADD:
                    // Short and byte arithmetic is promoted to int, so the result is a boxed
                    // Integer. For example, (short)2 + (short)3 returns Integer 5.
                    return (Short)leftObj + (Short)rightObj;
                case SUBTRACT:
                    return (Short)leftObj - (Short)rightObj;
                case MULTIPLY:
                    return (Short)leftObj * (Short)rightObj;
                case DIVIDE:
                    return (Short)leftObj / (Short)rightObj;
                case MODULO:
                    return (Short)leftObj % (Short)rightObj;
            }
        }

        if (leftObj instanceof Byte || rightObj instanceof Byte)
        {
            switch (getOperator())
            {
                case ADD:
                    return (Byte)leftObj + (Byte)rightObj;
                case SUBTRACT:
                    return (Byte)leftObj - (Byte)rightObj;
                case MULTIPLY:
                    return (Byte)leftObj * (Byte)rightObj;
                case DIVIDE:
                    return (Byte)leftObj / (Byte)rightObj;
                case MODULO:
                    return (Byte)leftObj % (Byte)rightObj;
            }
        }

        // Numeric types outside the six checked above reach this throw.
        throw new UnsupportedOperationException();
    }

    /**
     * Determines if the expression is an operation.
     * 
     * @return True if the expression is operation.
     * 
     */
    public boolean getIsOperation()
    {
        // Always true for this class.
        return true;
    }

}
