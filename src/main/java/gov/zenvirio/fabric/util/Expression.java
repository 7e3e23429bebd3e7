/*
 * Evaluates an arithmetic string by first lowercasing it and replacing the text "pi", "e" and a
 * standalone "n" with numbers, then parsing the result with a recursive-descent parser. The parser
 * runs over that string in an anonymous object. parseExpression handles + and -, parseTerm handles
 * * and /, and parseFactor handles signs, parentheses, numbers, functions and ^. Each level calls
 * the next, so "2+3*4" gives 2 + (3*4) = 14.
 */
package gov.zenvirio.fabric.util;

import java.text.ParseException;

/**
 * Simple class for evaluating mathematical expressions in String form.
 */
public class Expression {
	/**
	 * Evaluates a mathematical expression.
	 * 
	 * @param expr
	 * 
	 * @return The evaluated expression.
	 * 
	 * @throws ParseException
	 */
    public static double eval(final String expr) 
	throws ParseException {
    	
    	// "n" is only replaced where it is not part of a function name such as "sin" or "tan"
    	String str = 
    			expr.toLowerCase()
    			.replace("pi", Double.toString(Math.PI))
    			.replace("e", Double.toString(Math.E))
    			.replaceAll("(?<![a-z])n(?![a-z])", Runtime.getRuntime().availableProcessors() + "");
    	
        return new Object() {
        	
        	
            // pos starts at -1 so the first nextChar lands on index 0, and ch holds the current
            // character, or -1 once past the end.
            int pos = -1, ch;

            void nextChar() {
                ch = (++pos < str.length()) ? str.charAt(pos) : -1;
            }

            // Skips spaces before comparing and consumes the character only on a match, so callers
            // can probe for several operators in turn.
            boolean eat(int charToEat) {
                while (ch == ' ') nextChar();
                if (ch == charToEat) {
                    nextChar();
                    return true;
                }
                return false;
            }

            double parse() 
            throws ParseException {
            	
                nextChar();
                
                double x = parseExpression();
                
                // Any character left unconsumed after a full expression, such as the ")" in "2)",
                // is reported as unexpected; trailing spaces are already consumed by the last eat
                // call.
                if (pos < str.length()) throw new ParseException("Unexpected: " + (char)ch, 0);
                
                return x;
                
            }

            double parseExpression() 
            throws ParseException {
            	
                double x = parseTerm();
                
                for (;;) {
                    if      (eat('+')) x += parseTerm(); // Addition
                    else if (eat('-')) x -= parseTerm(); // Subtraction
                    else               return x;
                }
                
            }

            double parseTerm() 
            throws ParseException {
            	
                double x = parseFactor();
                
                for (;;) {
                    if      (eat('*')) x *= parseFactor(); // Multiplication
                    else if (eat('/')) x /= parseFactor(); // Division
                    else               return x;
                }
                
            }

            double parseFactor() 
            throws ParseException {
            	
                if (eat('+')) return  parseFactor(); // Unary plus
                if (eat('-')) return -parseFactor(); // Unary minus

                double x;

                // Marks where a number or function name begins so the substring can be cut once
                // scanning stops.
                int startPos = this.pos;

                if (eat('(')) { // Parentheses
                    x = parseExpression();
                    eat(')');
                }
                
                else if ((ch >= '0' && ch <= '9') || ch == '.') { // Numbers
                	
                    while ((ch >= '0' && ch <= '9') || ch == '.') nextChar();
                    
                    x = Double.parseDouble(str.substring(startPos, this.pos));
                    
                } 
                
                else if (ch >= 'a' && ch <= 'z') { // Functions
                	
                    while (ch >= 'a' && ch <= 'z') nextChar();
                    
                    // The argument is a single factor, so "sqrt 4*2" is sqrt(4)*2 = 4, and
                    // parentheses are optional.
                    String func = str.substring(startPos, this.pos);
                    
                    x = parseFactor();
                    
                    // Trigonometric arguments are taken in degrees, so "sin(90)" gives 1.
                    if      (func.equals("sqrt")) x = Math.sqrt(x);
                    else if (func.equals("sin"))  x = Math.sin(Math.toRadians(x));
                    else if (func.equals("cos"))  x = Math.cos(Math.toRadians(x));
                    else if (func.equals("tan"))  x = Math.tan(Math.toRadians(x));
                    else                          throw new ParseException("Unknown function: " + func, 0);
                    
                } 
                
                else throw new ParseException("Unexpected: " + (char)ch, 0);

                // The exponent is itself a factor, so ^ is right-associative and binds tighter
                // than unary minus: "2^3^2" is 512 and "-2^2" is -4.
                if (eat('^')) x = Math.pow(x, parseFactor()); // Exponentiation

                return x;
                
            }
            
        }.parse();
    }
}
