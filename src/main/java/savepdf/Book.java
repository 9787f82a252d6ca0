/*
 * Holds a book's barcode and download folder, accepts barcodes whose tail is numeric, and maps a
 * barcode's last seven digits onto the URL of its first page image.
 */
package savepdf;

public class Book 
{
    String barCode=null;
    String localDIR=null;
    
    Book()
    {
                
    }
    Book( String barCde,String local)
    {
        barCode=barCde;
        localDIR=local;
    }
    void setBook( String barCde,String local)
    {
        barCode=barCde;
        localDIR=local;        
    }
    /**
     * Valid when the last seven characters parse as an int, or when the whole string is exactly
     * six characters that parse: "XY1234567" passes, "12345" fails.
     */
    public boolean isvalidbarcode(String barcode)
    {
     int len = barcode.length();
     
     if(len>6)
     {
      try
      {
       Integer.parseInt(barcode.substring(len - 7,len));
       return true;

      }
      catch(NumberFormatException nfe)
      {
       return false;
      }

     }
     else if(len==6)
   {
    try
    {
     Integer.parseInt(barcode);
     return true;
    }
    catch(NumberFormatException nfe)
    {
     return false;
    }
    }
    else
    return false;

 }

    String BarCodeToUrl()
    {



    	String myURL=null;
    	String urlpart1="http://www.new.dli.ernet.in/";
    	String urlpart2=null;
    	String urlpart3="/upload/";
    	String urlpart4=null;
    	String urlpart5="/";
    	String urlpart6=null;
    	String urlpart7="/PTIFF/";
    	String urlpart8="00000001.tif";

    	int len=barCode.length();
    	// Needs at least seven characters. For "...0045123", bar1 is 45 and bar2 is 123. If either
    	// part fails to parse, 9999 matches no range below and null is returned.
    	String barcodepart1=barCode.substring(len-7,len-3);
    	String barcodepart2=barCode.substring(len-3);
    	urlpart4=barcodepart1;
    	int bar1,bar2;
    	try
    	{
    		bar1=Integer.parseInt(barcodepart1);
    		bar2=Integer.parseInt(barcodepart2);
    	}
    	catch(NumberFormatException nfe)
    	{

    		bar1=9999;
    		bar2=999;
    	}

    	if(bar1<=51) urlpart2="data";
    	else if(52<=bar1 && bar1<=85) urlpart2="data_copy";
    	else if(86<=bar1 && bar1<=123) urlpart2="rawdataupload";
    	else if(124<=bar1 && bar1<=132) urlpart2="rawdataupload1";


    	if(urlpart2!=null)
    	{
    		// The folder number is bar2 plus an offset picked by bar1's range, then zero-padded to
    		// three digits: bar1 45 with bar2 2 gives 7, then "007".
    		if(bar1<=85) urlpart6=String.valueOf(bar2+5);
    		else if(86<=bar1 && bar1<=100) urlpart6=String.valueOf(bar2);
    		else if(101<=bar1 && bar1<=132) urlpart6=String.valueOf(bar2+2);

    		if(urlpart6.length()==1)urlpart6="00"+urlpart6;
    		else if(urlpart6.length()==2)urlpart6="0"+urlpart6;


    		myURL=urlpart1+urlpart2+urlpart3+urlpart4+urlpart5+urlpart6+urlpart7+urlpart8;
    	}


    	return myURL;
    }
    
}
