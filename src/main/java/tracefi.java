import geo.PointLibre;
import geo.Repere;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Random;
import java.util.StringTokenizer;

import javax.swing.JFrame;

// trace d'une courbe implicite 
public class tracefi extends Panel implements ActionListener {
  static final long serialVersionUID = 220924L;
  /**
   * Characters that analyse treats as part of a number, decimal point included; lettres is checked
   * after the text is upper-cased.
   */
  static String chiffres = "0123456789.";
  static String lettres = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
  static Image img;
  static Graphics g;
  static Repere R;
  static PointLibre O, I;
  TextField tf, tux, tuy, tXO, tYO, tseuil;
  Button ok, ok1;
  static StringTokenizer st;
  /**
   * liste is the postfix program: a 0 followed by the value for each numeric constant, 1 for x, 2
   * for y, -1 for pi, -2 for e, and nop1 codes for operators. pile is the evaluation stack and is
   * always reallocated to the same length as liste.
   */
  double[] liste, pile;
  int nliste;
  int max;
  /**
   * One flag per pixel of the drawing area, set by ccourbe where the curve passes.
   */
  boolean[][] XYf;
  /**
   * erreur stays true until the next analyse; der is true when the last entry written to liste is
   * an operator code that p may take back; resval turns false when the current evaluation leaves a
   * function's domain.
   */
  boolean erreur, der, dernbr, resval, paffpan;
  int X, Y, XO, YO, npile;
  Random rnd;
  double ux, uy;
  Color gristresclair = new Color(224, 224, 224); 
  /**
   * Largest |f| accepted at a marked pixel; actionPerformed only ever replaces it with a positive
   * value.
   */
  double seuil = 1.0;
  int gw, gh;
  String fi;
  Font f=new Font("SansSerif", Font.PLAIN, 10);
  Feuille dessin;


  /**
   * Reads tf, inserts '*' where multiplication is implied, then tokenizes and rebuilds liste from
   * scratch. Examples: "2x" becomes "2*X"; "x y" with a space gives "X*Y", while "xy" stays a
   * single token that nop rejects; "sin2" becomes "SIN 2" so the tokenizer separates the name from
   * the number.
   */
  private void analyse() {//construction de la liste inverse
    erreur = false;
    String chaine = tf.getText().toUpperCase().trim();
    String chaine1 = "";
    String f = "";
    char c, c1 = ' ';
    // espece records a skipped space; f collects consecutive letters so that a finished function
    // name (nop1 not 0) is never split by '*'.
    boolean espece = false, d, f1, l, p, e, espf1, nf;
    for (int i = 0; i < chaine.length(); i++) {
      c = chaine.charAt(i);
      if (c != ' ')
      {
        d = chiffres.indexOf(c1) >= 0;
        f1 = lettres.indexOf(c1) >= 0;
        e = chiffres.indexOf(c) >= 0;
        l = lettres.indexOf(c) >= 0;
        p = c == '(';
        if (f1)
          f = f + c1;
        nf = nop1(f) == 0;
        espf1 = f1 && nf;// lettre précédente qui ne termine pas un nom de fonction
        // '*' goes between space-separated numbers or letters, after a digit followed by a letter
        // or '(', after a letter that does not end a function name followed by a digit or '(', and
        // after ')' followed by a digit, letter or '('.
        if ((espece && d && e) || (espece && espf1 && l) || (d && (l || p)) || (espf1 && (e || p)) || (c1 == ')' && (e || l || p)))
          chaine1 = chaine1 + "*";
        else if (!nf && e)
          chaine1 = chaine1 + " ";//pour forcer la reconnaissance de l'opérateur 
        c1 = c;
        espece = false;
        // In "SIN(" the letters build up "SIN" in f, which is cleared at '(' because it now names
        // a function.
        if (!l || !espf1)
          f = "";
      } else
        espece = true;// un espace ne sert qu'à décider d'une multiplication implicite
      chaine1 = chaine1 + c;
    }
    // Delimiters are returned as tokens so operators and parentheses reach p; space tokens are
    // dropped later by suivant.
    st = new StringTokenizer(chaine1, " ()*+-/^,", true);
    nliste = 0;
    parse();
  }

  /**
   * Reads one nesting level by calling p with a growing count until p returns -1, at ')' or at the
   * end of the tokens. The count is 0 only for the first item of the level, which is how p spots a
   * leading unary minus.
   */
  private void parse() {
    der = true;
    int pr = 0;
    while (st.hasMoreTokens() && p(pr) != -1)
      pr++;
  }

  /**
   * Next non-blank token, or "" when none remain.
   */
  private String suivant() {
    String ch = "";
    while (st.hasMoreTokens() && ch.length() == 0)
      ch = st.nextToken().trim();
    return (ch);
  }

  /**
   * Writes one operand, or one operator after its right operand, to liste and returns -1 only when
   * the level ends. For an operator the right operand is read by a recursive p(0) before the code
   * is written, so "x+y" gives 1, 2, 22.
   */
  private int p(int pr) //p code l'arbre d'exécution dans la liste inverse
  {
    String chaine;
    int np;
    int r = -1;
    double dbl;
    chaine = suivant();
    // A comma is skipped, so in "MAX(a,b)" both arguments are pushed inside the parentheses and
    // code 15 then combines them.
    if (chaine.equals(","))
      chaine = suivant();
    if (chaine.length() != 0) {
      try {
        dbl = Double.valueOf(chaine).doubleValue();
        addListe(dbl, true);
        r = 0;
        der = false;
      } catch (NumberFormatException e) {
        chaine = chaine.toUpperCase();
        if (chaine.equals("X")) {
          addListe(1.0, false);
          r = 0;
          der = false;
        } else if (chaine.equals("Y")) {
          addListe(2.0, false);
          r = 0;
          der = false;
        } else if (chaine.equals("PI")) {
          addListe(-1.0, false);
          r = 0;
          der = false;
        } else if (chaine.equals("E")) {
          addListe(-2.0, false);
          r = 0;
          der = false;
        } else if (chaine.equals("("))
        // si c'est une parenthèse je traite le contenu
        {
          parse();
          r = 0;
        } else if (chaine.equals(")")) {                   // on a fini de traiter le contenu
          der = false;
        } else {                                        // si c'est un opérateur
          np = nop(chaine);
          // "-x" at the start of a level becomes 0 - x: entries 0, 0, 1, -22.
          if (np == -22 && pr == 0)
            addListe(0.0, true);           // moins unaire : 0 - ...
          int npabs = Math.abs(np);
          // The previous entry only counts as an operator to reorder when der is set and its code
          // is binary (20 or more). After a closing parenthesis der is false, so "(x+y)*2" keeps
          // 1, 2, 22 and appends 0, 2, 21.
          int pr1 = pr > 0 ? (int) liste[nliste - 1] : 0;
          int pr1abs = Math.abs(pr1);
          if (pr1abs < 20 || !der)
            pr1abs = 0;
          int pr2 = 0, pr2abs = 0;
          // A lower absolute code binds tighter (^ 20, * and / 21, + and - 22). The tighter
          // operator removes the looser one just written and writes it again after its own code:
          // "x+y*2" turns 1, 2, 22 into 1, 2, 0, 2, 21, 22.
          if (npabs >= 20 && npabs < pr1abs) {
            --nliste;
            if (nliste >= 1)
              pr2 = (int) liste[nliste - 1];           // pour réorganiser les priorités
            pr2abs = Math.abs(pr2);
            if (pr2abs < 20)
              pr2abs = 0;
            // One more level back is handled the same way, so "a+b*c^2" ends as a, b, c, 0, 2, 20,
            // 21, 22.
            if (npabs < pr2abs && pr2abs < pr1abs)
              --nliste;
          }
          // The recursive call for the right operand changes der, so the value is saved and
          // restored.
          boolean der0 = der;
          r = p(0);
          addListe(np, false);
          der = der0;
          if (npabs >= 20) {
            if (npabs < pr2abs && pr2abs < pr1abs)
              addListe(pr2, false);
            if (npabs < pr1abs)
              addListe(pr1, false);
          }
          // The last entry written is now an operator code, which the next operator may take back.
          der = true;
        }
      }
    }
    return (r);
  }

  /**
   * Same as nop1, but an unknown name or symbol is also recorded as a syntax error.
   */
  private int nop(String fo) {
    int r = nop1(fo);
    if (r == 0)
      erreur = true;
    return (r);
  }

  /*
   * Vérifie si l'opérateur existe (contrôle utilisé dès la construction de la fonction dans analyse() )
   */
  private int nop1(String fo) {
    // Returns 0 for anything unknown, which analyse also relies on to detect where a function name
    // ends. Codes 3 to 14 take one operand; 15, 16 and 20 to 22 take two, and a negative code
    // marks the inverse of its pair (-21 for /, -22 for -).
    int r = 0;
    if (fo.equals("ABS"))
      r = 3;
    else if (fo.equals("SQRT"))
      r = 4;
    else if (fo.equals("RAC"))
      r = 4;
    else if (fo.equals("LN"))
      r = 5;
    else if (fo.equals("EXP"))
      r = 6;
    else if (fo.equals("SIN"))
      r = 7;
    else if (fo.equals("COS"))
      r = 8;
    else if (fo.equals("TAN"))
      r = 9;
    else if (fo.equals("ASIN"))
      r = 10;
    else if (fo.equals("ACOS"))
      r = 11;
    else if (fo.equals("ATAN"))
      r = 12;
    else if (fo.equals("INT"))
      r = 13;
    else if (fo.equals("ENT"))
      r = 13;
    else if (fo.equals("RND"))
      r = 14;
    else if (fo.equals("ALEA"))
      r = 14;
    else if (fo.equals("MAX"))
      r = 15;
    else if (fo.equals("MIN"))
      r = 16;
    else if (fo.equals("^"))
      r = 20;
    else if (fo.equals("*"))
      r = 21;
    else if (fo.equals("/"))
      r = -21;
    else if (fo.equals("+"))
      r = 22;
    else if (fo.equals("-"))
      r = -22;
    return (r);
  }

  /*
   * -22 = -, 22 = + -21 = /, 21 = * (l'opposé du paramètre a le même traitement): pareil pour ^, 20
   */
  private void addListe(double i, boolean c) {
    // Grows the arrays whenever fewer than two slots are free, so a constant's marker and value
    // always fit: 20 slots at first, then 40, 80 and so on. pile is simply reallocated because it
    // only matters during image.
    if (nliste >= max - 1) {
      if (liste == null) {
        max = 20;
        liste = new double[max];
        pile = new double[max];
      } else {
        max *= 2;
        double[] l = new double[max];
        System.arraycopy(liste, 0, l, 0, liste.length);
        liste = l;
        pile = new double[max];
      }
    }
    if (c) {
      // The marker tells image that the next entry is a literal, so a constant equal to 1 is not
      // read as x.
      liste[nliste] = 0.0;//un "0" précède chaque constante
      nliste++;
    }
    liste[nliste] = i;
    nliste++;
  }

  /*
   * Met XYf à true là où image s'annule ou change de signe (en restant sous le seuil) : balayage par les x fixés puis par les y fixés
   */
  private void ccourbe() {
    // Scans each column top to bottom, then each row left to right, with imi as the previous value
    // on that line. A pixel is marked when f is 0 or changes sign against imi while |f| is below
    // seuil: 0.4 then -0.3 gives -0.12 < 0 and |-0.3| < 1, so it is marked, but a jump across a
    // pole from 5 to -5 with seuil 1 is not. An undefined value resets imi to 0, so no sign change
    // is found across the gap.
    double y;
    double imi = 0.0;
    int x, iy;
    for (x = 0; x < R.XMAX; x++)
      for (iy = 0; iy < R.YMAX; iy++)
        XYf[x][iy] = false;
    for (x = 0; x < R.XMAX; x++)
      for (iy = 0, imi = 0.0; iy < R.YMAX; iy++)
        if (!erreur) {
          y = image(R.x(x), R.y(iy));
          if (resval && (y == 0.0 || y * imi < 0.0) && Math.abs(y) < seuil) {
            XYf[x][iy] = true;
            imi = y;
          } else if (!resval)
            imi = 0.0;
          else imi = y;
        }
    for (iy = 0; iy < R.YMAX; iy++)
      for (x = 0, imi = 0.0; x < R.XMAX; x++)
        if (!erreur) {
          y = image(R.x(x), R.y(iy));
          if (resval && (y == 0.0 || y * imi < 0.0) && Math.abs(y) < seuil) {
            XYf[x][iy] = true;
            imi = y;
          } else if (!resval)
            imi = 0.0;
          else imi = y;
        }
  }

  /**
   * Runs liste as a postfix program at (x, y): with entries 1, 2, 22 at (3, 4) it pushes 3 and 4,
   * then + leaves 7. It returns NaN when resval turns false or the list is empty, and also when
   * the stack does not end with exactly one value, which sets erreur.
   */
  private double image(double x, double y) {
    int i = 0;
    int op;
    resval = true;
    if (liste != null && nliste != 0) {
      npile = 0;
      while (i < nliste && !erreur && resval) {
        op = (int) liste[i++];
        if (op == 0)
          pile[npile++] = liste[i++];// traitement des constantes
        else if (op == 1)
          pile[npile++] = x;
        else if (op == 2)
          pile[npile++] = y;
        else if (op == -1)
          pile[npile++] = Math.PI;
        else if (op == -2)
          pile[npile++] = Math.E;
        else if (op >= 3 && op < 15) { // opérateur unaire
          if (npile == 0)
            erreur = true;
          else {
            double o = pile[--npile];
            switch (op) {
            case 3://abs
              o = Math.abs(o);
              break;
            case 4://sqrt
              resval = o >= 0.0;
              o = Math.sqrt(o);
              break;
            case 5://ln
              resval = o >= 0.0;
              o = Math.log(o);
              break;
            case 6://exp
              o = Math.exp(o);
              break;
            case 7://sin
              o = Math.sin(o);
              break;
            case 8://cos
              o = Math.cos(o);
              break;
            case 9://tan
              o = Math.tan(o);
              break;
            case 10://asin
              resval = o >= -1.0 && o <= 1.0;
              o = Math.asin(o);
              break;
            case 11://acos
              resval = o >= -1.0 && o <= 1.0;
              o = Math.acos(o);
              break;
            case 12://atan
              o = Math.atan(o);
              break;
            case 13://int
              o = Math.floor(o);
              break;
            case 14://alea
              // Scales a fresh random value from [0, 1) by the argument, so the curve changes on
              // every redraw.
              o = rnd.nextDouble() * o;
              break;
            }
            pile[npile++] = o;
          }
        } else { // opérateur binaire         
          if (npile < 2)
            erreur = true;
          else {
            double o = pile[npile - 2];
            double p = pile[--npile];
            switch (op) {
            case 20:
              try {
                o = Math.pow(o, p);//applique la fonction puissance
              }
              catch (ArithmeticException e) {
                resval = false;
              }
              break;
            case 21:
              o = o * p;
              break;
            case -21:
              resval = p != 0.0;
              o = o / p;
              break;
            case 22:
              o = o + p;
              break;
            case -22:
              o = o - p;
              break;
            case 15:
              o = Math.max(o, p);
              break;
            case 16:
              o = Math.min(o, p);
              break;
            }
            // The result overwrites the left operand's slot, so the stack shrinks by one.
            pile[npile - 1] = o;
          }
        }
      }
    } else
      resval = false;
    if (!resval)
      return Double.NaN;
    else if (npile != 1) {
      erreur = true;
      return Double.NaN;
    } else
      return pile[0];
  }

  /**
   * Adds a label and a five-column field holding v; ajoutfi is the integer version.
   */
  private TextField ajoutf(Panel p, String ch, double v) {
    p.add(new Label(ch));
    TextField t = new TextField(Double.toString(v), 5);
    p.add(t);
    return (t);
  }

  private TextField ajoutfi(Panel p, String ch, int v) {
    p.add(new Label(ch));
    TextField t = new TextField(Integer.toString(v), 5);
    p.add(t);
    return (t);
  }

  /**
   * Registers the panel as listener, so both buttons reach actionPerformed.
   */
  private Button ajoutb(Panel p, String ch) {
    Button b = new Button(ch);
    p.add(b);
    b.addActionListener(this);
    return (b);
  }    

  public tracefi() {
    XO = 250;
    YO = 250;
    ux = 50.0;
    uy = 50.0;
    fi="x^2+2y^2-3";
    setFont(f);
    setLayout(new BorderLayout());
              Panel p = new Panel();
                    p.setBackground(Color.LIGHT_GRAY);
                    add(p,BorderLayout.NORTH);
              p.add(new Label("0 ="));
              p.add(tf = new TextField(30));
              tf.setText(fi);
              tseuil=ajoutf(p, "seuil :", seuil);
              ok=ajoutb(p,"Ok");
              Panel p1 = new Panel();
                    p1.setBackground(Color.LIGHT_GRAY);
                    add(p1,BorderLayout.SOUTH);
                    tXO=ajoutfi(p1, "XO",XO);
                    tYO=ajoutfi(p1,"YO", YO);
                    tux=ajoutf(p1,"ux",ux);
                    tuy=ajoutf(p1,"uy",uy);
                    ok1=ajoutb(p1,"Ok");
              rnd=new Random();                          
              add(dessin = new Feuille(), BorderLayout.CENTER);
  }

  /**
   * Drawing area that renders into the shared off-screen image and handles the mouse for dragging
   * O and I.
   */
  protected class Feuille extends Canvas implements MouseListener, MouseMotionListener {
    static final long serialVersionUID = 220923L;

    public Feuille() {
      addMouseMotionListener(this);
      addMouseListener(this);
      this.setBackground(Color.WHITE);
    }

    /**
     * Floors rather than truncating toward zero: -1.234 with pas 100 gives floor(-123.4) = -124,
     * so -1.24.
     */
    private double arrondi(double x, double pas) { //troncature à 1/pas près
      return (Math.floor(x * pas) / pas);
    }

    /**
     * Skips the default background clear; paint redraws the whole image anyway.
     */
    public void update(Graphics g) {
      paint(g);
    }

    public void paint(Graphics g2) {
      if (img == null || gw != getSize().width || gh != getSize().height) {
        gw = getSize().width;
        gh = getSize().height;
        img = createImage(gw, gh);
        g = img.getGraphics();
        g.setFont(f);
        if (R == null) {
          R = new Repere(XO, YO, gw, gh, ux, uy);
          O = new PointLibre(0.0,0.0);
          I=new PointLibre(1.0,1.0);
        } else {
          R.MAJ(XO, YO, gw, gh, ux, uy);
          O.MAJ(0.0,0.0);
          I.MAJ(1.0,1.0);
        }
        XYf=new boolean[R.XMAX][R.YMAX];
        analyse();
        ccourbe();
      }
      g.setColor(getBackground());
      g.fillRect(0, 0, R.XMAX, R.YMAX);
      if (O.deplace||I.deplace) {
      	if (O.deplace) {
      	R.MAJ(R.X(O.x),R.Y(O.y), gw, gh, R.unitex, R.unitey);	
      	XO=R.X0;
      	YO=R.Y0;
        majtfi(tXO, XO);
        majtfi(tYO, YO);
      	}
        else {
        double cx,cy;
        cx=I.x;
        cy=I.y;
	     if (cx>0.0&&cy>0.0) {
			  	ux=R.X(cx)-R.X0;
			  	uy=R.Y0-R.Y(cy);
			  	R.MAJ(R.X(O.x),R.Y(O.y), gw, gh, ux, uy);
	        majtf(tux, ux);
	        majtf(tuy, uy);
			  }
        }
      	O.MAJ(0.0,0.0);
      	I.MAJ(1.0,1.0);
      }
      // The curve is recomputed on every paint, mouse-move repaints included, so a new expression
      // or frame always shows.
      ccourbe();
      g.setColor(Color.BLACK);
      // Last mouse position, floored to 0.01.
      g.drawString(
       "("+arrondi(R.x(X),100.0)+", " +arrondi(R.y(Y),100.0) +")",2,getSize().height-20);
       g.setColor(Color.RED);
       R.trace(g);
       O.trace("O",R,g);
       I.trace("I",R,g);
       if(erreur)
         g.drawString("Erreur de syntaxe",2,getSize().height-10);
       else
        {
        g.setColor(Color.BLUE);
        for (int x = 0; x < R.XMAX; x++)
          for (int y = 0; y < R.YMAX; y++)
            if (XYf[x][y]) g.drawLine(x, y, x, y);
        }
      g2.drawImage(img, 0, 0, this);
    }

    public void mousePressed(MouseEvent e) {//si on appuie sur le bouton de la souris
      X = e.getX();
      Y = e.getY();
      if (((I.deplace = I.zone(X, Y, R)))
      	||(O.deplace = O.zone(X, Y, R))) {}        
 }

    public void mouseDragged(MouseEvent e) {//si on appuie sur le bouton de la souris lors d'un déplacement de celle ci
	X = e.getX();
      Y = e.getY();
      I.bouge(X,Y,R);
	  O.bouge(X,Y,R);
      repaint();
    }

    /**
     * Clearing both flags stops paint from moving the frame.
     */
    public void mouseReleased(MouseEvent e) {//si on relache le bouton de la souris
    	I.deplace=false;
    	O.deplace=false;      
  }

    public void mouseClicked(MouseEvent e) {}

    public void mouseMoved(MouseEvent e) {//si on déplace la souris sans appuyer sur le bouton
      X = e.getX();
      Y = e.getY();
      // The null checks cover mouse events that arrive before the first paint creates O and I.
      if ((I!=null&&I.zone(X,Y,R))||(O!=null&&O.zone(X,Y,R)))
        setCursor(new Cursor(Cursor.HAND_CURSOR));
      else
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      repaint();
    }

    public void mouseEntered(MouseEvent e) {}

    public void mouseExited(MouseEvent e) {}
  }
  /**
   * Returns the field's value, or v unchanged when the text does not parse; gtfi is the integer
   * version.
   */
  private double gtf(TextField tf, double v)
  {
    try { v= Double.parseDouble(tf.getText()); }
    catch (NumberFormatException e) { }
    return(v);
  }
  private int gtfi(TextField tf, int v)
  {
    try { v= Integer.parseInt(tf.getText()); }
    catch (NumberFormatException e) { }
    return(v);
  }
  private void majtf(TextField tf, double v)
  {
    tf.setText(Double.toString(v));
  }
  private void majtfi(TextField tf, int v)
  {
    tf.setText(Integer.toString(v));
  }
  
/**
 * Both Ok buttons do the same work: read every field, keep the old units and seuil unless the new
 * value is positive, write the normalized values back, reset R, O and I, then reparse. It needs R,
 * O and I, which exist only after the first paint.
 */
public void actionPerformed(ActionEvent e) {
	if(e.getSource()==ok||e.getSource()==ok1) {
	  XO=gtfi(tXO, XO);
	  YO=gtfi(tYO, YO);
	  double c=gtf(tux, ux);
	  if(c>0) ux=c;
	  c=gtf(tuy,uy);
	  if(c>0) uy=c;
	  c=gtf(tseuil, seuil);
	  if(c>0) seuil=c;
	  majtfi(tXO, XO);
	  majtfi(tYO, YO);
	  majtf(tux, ux);
	  majtf(tuy, uy);
	  majtf(tseuil,seuil);
	  R.MAJ(XO,YO, gw, gh, ux, uy);
	  O.MAJ(0.0,0.0);
	  I.MAJ(1.0,1.0);
	  analyse();
	  dessin.repaint();
	}	
}

 /**
  * Opens a 600 by 500 window whose close button ends the program.
  */
 public static void main(String[] args) {
    int w = 600, h = 500;
    tracefi zEuclide1 = new tracefi();
    JFrame f=new JFrame("tracefi");
    f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    f.add(zEuclide1);
    f.setSize(w, h);
    f.setVisible(true);
 }
}
