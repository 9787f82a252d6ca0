/*
 * Builds a Swing window where the user types a barcode and presses a button to download that book
 * as one PDF. The button handler checks the barcode through Book and then starts a worker thread
 * that calls SaveBook. SaveBook asks the metadata server for the page count and the image base URL
 * through FindURLandTotalPage. It then fetches each page's TIFF into the local folder, appends it
 * to the PDF through ConvertTiff2Pdf's initialize, addTiffImage2PdfFile and finalizeBook, and
 * deletes the TIFF. The text field, status label, button and progress bar are used both from the
 * event thread and from that worker thread.
 */
package savepdf;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

/**
 * Keeps the widgets as fields so the handlers and the download thread can reach them after
 * initComponents creates them.
 */
public class DLI extends JFrame {

    public static String tiffFileExtension = ".tif" ;
    public static String pdfFileExtension = ".pdf";
    /**
     * Must end in a slash, because SaveBook joins it straight onto file names: this value plus
     * "12345678" plus ".pdf" gives "C:/DLI/12345678.pdf". The status label in initComponents
     * spells out the same folder as fixed text, so a change here does not reach the label.
     */
    public static String strLocalDirectory = "C:/DLI/";
    
    /** Creates new form DLI */
    public DLI() {
        initComponents();
        // The bar stays hidden until SaveBook has a page count to use as its maximum.
        jProgressBar1.setVisible(false);
       
        
    }

    
    /**
     * Creates every widget, wires each listener to a handler method below and lays them out with
     * GroupLayout. pack then sizes the frame from the preferred sizes.
     */
    private void initComponents() {

        jLabel4 = new JLabel();
        jButton1 = new JButton();
        jLabel1 = new JLabel();
        jTextField1 = new JTextField();
        jLabel2 = new JLabel();
        jProgressBar1 = new JProgressBar();

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("@ABS DLI Downloader");
        // formWindowClosing is empty, so closing the window still ends the program through
        // EXIT_ON_CLOSE, even during a download.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jLabel4.setFont(new Font("Monotype Corsiva", Font.BOLD, 24)); // NOI18N
        jLabel4.setForeground(new Color(51, 0, 204));
        jLabel4.setText(" @ABS Digital Library of India Downloader 2.2");
        jLabel4.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

        jButton1.setFont(new Font("Tahoma", Font.BOLD, 12)); // NOI18N
        jButton1.setForeground(new Color(0, 0, 204));
        jButton1.setText("SaveBook");
        // This click handler is empty. Downloads start only from the action listener below, which
        // also fires when the button is pressed from the keyboard.
        jButton1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jButton1MouseClicked(evt);
            }
        });
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jLabel1.setFont(new Font("Tahoma", Font.BOLD, 11)); // NOI18N
        jLabel1.setForeground(new Color(0, 0, 204));
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("BOOK BARCODE");
        jLabel1.setBorder(BorderFactory.createEtchedBorder());

        jTextField1.setInheritsPopupMenu(true);
        // A click clears the field only when it still holds the error text that validatebarcode
        // writes.
        jTextField1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jTextField1MouseClicked(evt);
            }
        });
        jTextField1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jTextField1ActionPerformed(evt);
            }
        });
        jTextField1.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jTextField1FocusGained(evt);
            }
        });

        jLabel2.setFont(new Font("Tahoma", Font.BOLD, 12)); // NOI18N
        jLabel2.setForeground(new Color(0, 0, 204));
        jLabel2.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel2.setText("DOWNLOAD LOCATION  C:\\DLI\\");
        jLabel2.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                jLabel2PropertyChange(evt);
            }
        });

        jProgressBar1.setForeground(new Color(51, 0, 204));
        jProgressBar1.setEnabled(false);

        // Horizontally, the field, status label and button share a column to the right of the
        // barcode label, while the progress bar and title stretch with the frame. Vertically they
        // stack: title, barcode row, button, status label, progress bar.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(2, 2, 2)
                        .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, 227, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 311, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jButton1)))
                    .addComponent(jProgressBar1, GroupLayout.DEFAULT_SIZE, 461, Short.MAX_VALUE))
                .addContainerGap())
            .addComponent(jLabel4, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 481, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel4)
                .addGap(37, 37, 37)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 97, Short.MAX_VALUE)
                .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jProgressBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(23, 23, 23))
        );

        pack();
    }

    private void jButton1MouseClicked(MouseEvent evt) {}

    /**
     * Validates on the event thread, locks the inputs, then runs SaveBook on a separate thread so
     * the window keeps repainting during the download, and unlocks them when it returns.
     */
    private void jButton1ActionPerformed(ActionEvent evt)
    {
      // Runs on the event thread. A result of 0 means the field now shows the error text. A result
      // of 1 means the status label has been set.
      int result=validatebarcode();  
      if(result==1)
      {
       jLabel2.setText("Downloading ...Be Patient");
       jButton1.setEnabled(false);
       jTextField1.setEditable(false);
       jProgressBar1.setEnabled(true);
     // SaveBook blocks on network reads, so it runs here. The completion text and beep are posted
     // back to the event thread only when it returns 1.
     new Thread() { 
         public void run() {       
             if (SaveBook() == 1)
             {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run()  {
                               jLabel2.setText("Download Completed");
                               Toolkit.getDefaultToolkit().beep();

                                }
                                });
                          }                    
                        // Runs whatever SaveBook returned, so a failed download also re-enables
                        // the button and the field. The progress bar stays enabled.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run()  { jButton1.setEnabled(true); jTextField1.setEditable(true); }
                                });
                        }
         }.start();     
      } 
        
    }

    private void jTextField1MouseClicked(MouseEvent evt) {
        // The trailing space matches the exact text set in validatebarcode, so the two strings
        // must stay identical.
        if(jTextField1.getText().equals("Invalid Barcode ")) jTextField1.setText("");
    }

    private void jTextField1ActionPerformed(ActionEvent evt) {}

    private void jTextField1FocusGained(FocusEvent evt) {}

    private void jLabel2PropertyChange(PropertyChangeEvent evt) {}
    
    private void formWindowClosing(WindowEvent evt)
    {
    	
    }
    
    
    public static void main(String args[]) {
        
        EventQueue.invokeLater(new Runnable() {
            public void run()  {
                // Builds and shows the window on the event thread.
                new DLI().setVisible(true);
            }
        });

      

    }
    
    public int validatebarcode()
    {
    	// This Book is local and is dropped on return. SaveBook rereads the field and builds its
    	// own.
    	Book book1=new Book();
        boolean bn;
        
        String barcode=jTextField1.getText();
        bn=book1.isvalidbarcode(barcode);
        
        if(!bn) {
        	
        	// Writing the message into the field means the user must clear it, which a click does
        	// through jTextField1MouseClicked.
        	jTextField1.setText("Invalid Barcode ");
        	
        	return 0;        	
        }
        else
        {
        book1.setBook(barcode,strLocalDirectory);
        jLabel2.setText("Downloading ...Be Patient");
        
        return 1;
        }
        
    }

    /**
     * Returns 1 after the page equal to the server's total is fetched. Returns 0 if the lookup
     * gives no total, the PDF can't be created, a page URL is malformed, or more than 20 pages fail.
     */
    public int SaveBook()
    {
        // Only startpage sets where fetching begins. endpage is overwritten below with the
        // server's page total.
        String startpage="1";
    	String endpage="999";
        
    	int missingPage = 0;

        // first create the directory to Store Pages
        File f1=new File(strLocalDirectory);
        // If the folder cannot be made, initialize cannot create the PDF there and SaveBook
        // returns 0.
        if (!f1.isDirectory()) f1.mkdirs();                
        
        // leading 1 keeps the zero padding; it is cut off to give the eight-digit page name
    	int pageNumber=100000001;
    	// With startpage "1", pageNumber stays 100000001, and dropping its first digit gives
    	// "00000001". A startpage of "12" would give 100000012 and "00000012".
    	if(!startpage.isEmpty()) pageNumber+=Integer.parseInt(startpage)-1;   
    	Book book1=new Book();
    	String barcode=jTextField1.getText();
    	
    	book1.setBook(barcode,strLocalDirectory);
    	
        
        
        // Index 0 holds the first page's image URL and index 1 the page count as text. Both are
        // empty when the lookup fails.
        String [] URLandTotalPage = FindURLandTotalPage(barcode);

        String strURL=URLandTotalPage[0];
        endpage = URLandTotalPage[1];
        System.out.println(endpage);
        // An empty count means the lookup failed, so no PDF is created.
        if (endpage.isEmpty()) return 0;
        System.out.println(URLandTotalPage[0]);
        System.out.println(URLandTotalPage[1]);
        jProgressBar1.setVisible(true);
        jProgressBar1.setMinimum(Integer.parseInt(startpage));
        // The count must be decimal digits, or parseInt throws NumberFormatException here.
        jProgressBar1.setMaximum(Integer.parseInt(endpage));
        

        String pdfFileName = strLocalDirectory+barcode+pdfFileExtension;

        // strip the trailing "00000001.tif" to get the page base URL
        int len=strURL.length();
        // Cutting 12 characters turns ".../PTIFF/00000001.tif" into ".../PTIFF/", which each page
        // name is then appended to.
        strURL=strURL.substring(0,len-12);
        String strPageNumber = null;
        int readByte = -1;
        boolean downloadComplete = false;
        String individualURL = null;
        String tiffImageFileName = null;


        //Initialize an object of ConvertTiff2Pdf;
	ConvertTiff2Pdf tiff2PdfWriter = new ConvertTiff2Pdf();
	//Initialize pdf file processing
	if(!tiff2PdfWriter.initialize(pdfFileName)) return 0;
     
	// Each pass fetches one page and moves on to the next number whether or not the fetch worked,
	// so a failed page is skipped. The loop ends once the page equal to the server's count is
	// stored, or at the 21st failed page.
	while(!downloadComplete)
	{
            strPageNumber = String.valueOf(pageNumber);
            // Drops the leading 1, so 100000007 becomes "00000007" and the URL ends in
            // "00000007.tif".
            strPageNumber = strPageNumber.substring(1);
            individualURL = strURL+strPageNumber+tiffFileExtension;
            URL url=null;

            try {
                url = new URL(individualURL);
            }
              catch (MalformedURLException e) {
                    downloadComplete = true;
                    // pageNumber minus 100000000 is the one-based page number, for example 7 for
                    // 100000007.
                    jLabel2.setText("Downloaded only"+ (pageNumber-100000000)+ " of "+ endpage);                    
                    tiff2PdfWriter.finalizeBook();
                    return 0;
                            }
            
           jLabel2.setText("Downloading... Page "+ (pageNumber-100000000)+ " of "+ endpage);
           jProgressBar1.setValue(pageNumber-100000000);
           URLConnection urlconnection=null;
                        
                try {
                    urlconnection = url.openConnection();
                    InputStream fis = urlconnection.getInputStream();
                    // Each page is saved under its eight-digit name in the shared download folder,
                    // so every book writes to the same page file names.
                    tiffImageFileName = strLocalDirectory+strPageNumber+tiffFileExtension;
                    File tiffFile = new File(tiffImageFileName);
                    FileOutputStream fos = new FileOutputStream(tiffFile);
                    // Copies one byte per read call until read returns -1 at end of stream.
                    while ((readByte=fis.read())!=-1)
                                   {fos.write(readByte);}
                    fis.close();
                    fos.close();
                    // Both streams are closed before the saved file is read back. The TIFF is then
                    // deleted whether or not any image was added, because addTiffImage2PdfFile
                    // swallows its own errors.
                    tiff2PdfWriter.addTiffImage2PdfFile(tiffImageFileName);
                    tiffFile.delete();
                    
                        // The last-page check runs only after a successful fetch. If the last page
                        // itself fails, pageNumber moves past endpage and the loop ends only at
                        // the 21st failure.
                        if ( !endpage.isEmpty() && (pageNumber-100000000) == Integer.parseInt(endpage) )
                         downloadComplete = true;
                    
                } 
                catch (IOException e) {
                        // missingPage counts every failed page, not just a run of failures in a
                        // row. The 21st failure closes the partial PDF and returns 0.
                        if (++missingPage >20) {
                        downloadComplete = true;        
                        jLabel2.setText("Download Failed-Tried upto 20 missing pages");
                        tiff2PdfWriter.finalizeBook();
                        return 0;
                          }                        
                 }        
                pageNumber++;
                
       }              
       

       // Every return after a successful initialize calls finalizeBook first, so the PDF is always
       // closed.
       tiff2PdfWriter.finalizeBook();   
       return 1;
   }
    /**
     * Downloads the metadata page for the barcode and cuts the page count and the image path out
     * of its text. Returns two empty strings when the connection or read fails or a marker is
     * missing.
     */
    public String[] FindURLandTotalPage(String barcode)
    {
        
        String s="",totalpage="",strURL="";
        String [] OUT = new String[2];
                OUT[0]="";OUT[1]="";
        
        // read returns -1 at end of stream. Cast to char, that becomes 65535, which is the value
        // the loop below stops on.
        char read=65535;
        InputStream fis=null;
        URL url=null;        
        
        
        try
        {
          URLConnection con=null;
          try {
                url = new URL("http://www.new1.dli.ernet.in/cgi-bin/DBscripts/allmetainfo.cgi?barcode="+barcode);
              }
           catch (MalformedURLException ex) {return OUT;  }

          try {
                con = url.openConnection();
                fis=con.getInputStream();
              }
          catch (UnknownHostException e) {
                jLabel2.setText("Connection Error-Unable to Load Book from DLI Server");                
                return OUT;
              }

          try
          {
              // Adds one character for each byte read.
              while((read = (char) fis.read()) != 65535) {s=s+read;} //we have complete html page in string s
         }

         catch(IOException ex) { fis.close(); return OUT; }
         
         // totalpage is the text between "&last=" and the next "&barcode": for
         // "...&last=312&barcode..." it is "312".
         int k=s.indexOf("&last=");
         int m=s.indexOf("&barcode",k);
         int r=s.indexOf("Online");
         int t=s.indexOf("&first",r);
         if(k<0 || m<0 || r<0 || t<0) { fis.close(); return OUT; }
        
         String url1="",url2="";
         totalpage=s.substring(k+6,m);
         // The image path starts a fixed 142 characters after "Online" and runs up to the next
         // "&first" after that point.
         strURL=s.substring(r+142,t);

         //DETERMINE www1 or WW.....
         if(strURL.substring(0,8).equalsIgnoreCase("/scripts")) url1="http://www.new1.dli.ernet.in";
         else url1="http://www.new.dli.gov.in";

         //Extraction url2
         int p=strURL.indexOf("?path1=");
         // If "?path1=" is absent, p is -1 and url2 starts at index 6 of strURL.
         url2=strURL.substring(p+7);
         //eleminate \n from strURL
         if(url2.endsWith("\n")) url2=url2.substring(0,url2.length()-1);
         // With url2 "/a/b", the result is the chosen host plus "/a/b/PTIFF/00000001.tif", which
         // SaveBook trims back to the PTIFF folder.
         OUT[0]=url1+url2+"/PTIFF"+"/00000001.tif";
         OUT[1]=totalpage;  
         fis.close();  
         
        } catch(IOException ex) { return OUT; }           
        
    return OUT;      
    
    }
    
    
    /**
     * Set once in initComponents, then read by the handlers and by SaveBook on the download
     * thread.
     */
    private JButton jButton1;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel4;
    private JProgressBar jProgressBar1;
    private JTextField jTextField1;

  
}
