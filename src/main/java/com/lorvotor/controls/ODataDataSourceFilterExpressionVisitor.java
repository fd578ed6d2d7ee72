/*
 * Renders a filter expression tree as OData filter text. The inherited visit dispatches each node
 * to the matching visit method, and that method appends its piece to the shared builder _sb while
 * recursing into child nodes. Literals go through the pluggable _literalEmitter, and property
 * names are written unchanged. Nothing in this class clears _sb, so text builds up across visits
 * until toString reads it.
 */
package com.lorvotor.controls;

/**
 * Provides a method for rendering OData filter expression query.
 */
public class ODataDataSourceFilterExpressionVisitor extends FilterExpressionVisitor
{
    /**
     * Used unless the emitter-taking constructor replaces it. Every literal is rendered through
     * it, so it decides quoting and value formatting.
     */
    private ODataLiteralEmitter _literalEmitter = new DefaultODataLiteralEmitter();
    /**
     * Output buffer shared by all visit methods; the order of appends is the order of the rendered
     * query.
     */
    private IGStringBuilder _sb = new IGStringBuilder();

    /**
     * Initializes a new instance of the ODataDataSourceFilterExpressionVisitor class.
     * 
     * 
     */
    public ODataDataSourceFilterExpressionVisitor()
    {
    }

    /**
     * Initializes a new instance of the ODataDataSourceFilterExpressionVisitor class.
     * 
     * @param emitter The emitter that determines how to render values in the OData query.
     * 
     */
    public ODataDataSourceFilterExpressionVisitor(ODataLiteralEmitter emitter)
    {
         this();

        // A null emitter is accepted here but fails with a NullPointerException at the first
        // literal rendered.
        this._literalEmitter = emitter;
    }

    /**
     * Returns a string represenation of the filter expressions.
     * 
     * @return The rendered OData filter query.
     * 
     */
    public String toString()
    {
        return _sb.toString();
    }

    /**
     * Visits an operation expression.
     * 
     * @param expression An OperationFilterExpression object.
     * 
     */
    public void visitOperationExpression(OperationFilterExpression expression)
    {
        // These defaults cover operators the switch does not list, such as NONE, which therefore
        // renders as a binary "eq".
        boolean isBinary = true;
        String op = "eq";

        switch (expression.getOperator())
        {
            case NOT:
                op = "not";
                isBinary = false;
                break;
            case OR:
                op = "or";
                break;
            case AND:
                op = "and";
                break;
            case EQUAL:
                op = "eq";
                break;
            case NOT_EQUAL:
                op = "ne";
                break;
            case GREATER_THAN:
                op = "gt";
                break;
            case LESS_THAN:
                op = "lt";
                break;
            case LESS_THAN_OR_EQUAL:
                op = "le";
                break;
            case GREATER_THAN_OR_EQUAL:
                op = "ge";
                break;
            case ADD:
                op = "add";
                break;
            case SUBTRACT:
                op = "sub";
                break;
            case MULTIPLY:
                op = "mul";
                break;
            case DIVIDE:
                op = "div";
                break;
            case MODULO:
                op = "mod";
                break;
            case GROUPING:
                isBinary = false;
                op = "";
                break;
        }

        // Binary form is left, space, keyword, space, right, for example "Price gt 10". No
        // parentheses are added here, so nesting shows only where the tree contains GROUPING
        // nodes.
        if (isBinary)
        {
            visit(expression.getLeft());

            _sb.append(" ");

            _sb.append(op);

            _sb.append(" ");

            visit(expression.getRight());

        }
        else
        {
            // Unary operators take one of two forms: GROUPING wraps its operand in parentheses and
            // writes no keyword, while NOT writes its keyword and a trailing space.
            if (expression.getOperator() == FilterExpressionOperatorType.GROUPING)
            {
                _sb.append("(");
            }
            else
            {
                _sb.append(StringHelper.add(op, " "));
            }

            // A unary node may hold its operand on either side; left wins when both are set. For
            // example, NOT over a grouped equality renders "not (A eq 1)".
            if (expression.getLeft() != null)
            {
                visit(expression.getLeft());
            }
            else
            {
                visit(expression.getRight());
            }

            if (expression.getOperator() == FilterExpressionOperatorType.GROUPING)
            {
                _sb.append(")");
            }
        }

    }

    /**
     * Visits a function expression.
     * 
     * @param expression A FunctionFilterExpression object.
     * 
     */
    public void visitFunctionExpression(FunctionFilterExpression expression)
    {

        // A function type not matched below leaves the name empty, so the output is a bare
        // parenthesised argument list.
        String functionName = "";
        switch (expression.getFunctionType())
        {
            case SUBSTRING:
                functionName = "substring";
                break;
            case TO_UPPER:
                functionName = "toupper";
                break;
            case TO_LOWER:
                functionName = "tolower";
                break;
            case TRIM:
                functionName = "trim";
                break;
            case CONCAT:
                functionName = "concat";
                break;
            case LENGTH:
                functionName = "length";
                break;
            case INDEX_OF:
                functionName = "indexof";
                break;
            case REPLACE:
                functionName = "replace";
                break;
            case ENDS_WITH:
                functionName = "endswith";
                break;
            case STARTS_WITH:
                functionName = "startswith";
                break;
            case SECOND:
                functionName = "second";
                break;
            case MINUTE:
                functionName = "minute";
                break;
            case HOUR:
                functionName = "hour";
                break;
            case DAY:
                functionName = "day";
                break;
            case MONTH:
                functionName = "month";
                break;
            case YEAR:
                functionName = "year";
                break;
            case ROUND:
                functionName = "round";
                break;
            case FLOOR:
                functionName = "floor";
                break;
            case CEILING:
                functionName = "ceiling";
                break;
            case CONTAINS:
                functionName = "contains";
                break;
        }

        _sb.append(functionName);
        _sb.append("(");

        // Arguments are written in collection order with ", " before every one except the first,
        // for example "substring(Name, 1, 2)". With zero arguments only "name()" is written.
        int count = 0;
        boolean firstTime = true;

        // Recurse over the arguments
        for (count = 0;count < expression.getFunctionArguments().getAll().getCount();count++)
        {
            if (firstTime)
            {
                firstTime = false;
            }
            else
            {
                _sb.append(", ");
            }

            // Each argument item is cast to FilterExpression, so a non-expression item throws
            // ClassCastException.
            visit((FilterExpression)expression.getFunctionArguments().getAll().getItem(count));
        }

        _sb.append(")");

    }

    /**
     * Visits a literal expression.
     * 
     * @param expression A LiteralFilterExpression object.
     * 
     */
    public void visitLiteralExpression(LiteralFilterExpression expression)
    {
        renderLiteral(expression, expression.getLiteralValue());
    }

    private void renderLiteral(LiteralFilterExpression expression, Object value)
    {
        // The expression's leave-unquoted flag is passed through, so the emitter chooses between
        // quoted and raw output for the same value.
        String literal = _literalEmitter.emitLiteral(value, expression.getLeaveUnquoted());
 _sb.append(literal);
    }

    /**
     * Visits a property reference expression.
     * 
     * @param expression A PropertyReferenceFilterExpression object.
     * 
     */
    public void visitPropertyReferenceExpression(PropertyReferenceFilterExpression expression)
    {
        renderPropertyReference(expression.getPropertyReference());
    }

    private void renderPropertyReference(String propertyName)
    {
        // The name is appended as given, with no escaping or validation.
        _sb.append(propertyName);
    }

}
