package savepdf;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.RandomAccessFileOrArray;
import com.lowagie.text.pdf.codec.TiffImage;

import java.awt.Color;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One instance per PDF: call initialize once, then addTiffImage2PdfFile for each file, then
 * finalizeBook once.
 */
class ConvertTiff2Pdf
{
	Document pdfDocument = null;
	PdfWriter pdfWriter = null;
	PdfContentByte pdfContentByte = null;
	
	/**
	 * Writes a title page before any image is added. The result reports only whether the writer
	 * could be created.
	 */
	public boolean initialize(String pdfFileName)
	{
		boolean initComplete = true;
		
		try 
		{
			//Create new document for pdf file we have to create
			pdfDocument = new Document();
			
			//Create pdfWrite instance.
			pdfWriter = PdfWriter.getInstance(pdfDocument, new FileOutputStream(pdfFileName));
		} 
		catch (FileNotFoundException e)
		{
			initComplete = false;
		} 
		catch (DocumentException e) 
		{
			initComplete = false;
		}
		if(!initComplete) return initComplete;
		
		//Open document for editing.
		pdfDocument.open();
		
		//We use pdfContentByte to insert contents into pdf file
		
                pdfContentByte = pdfWriter.getDirectContent(); 
                
               // Title page
                    
    Chunk chunk = new Chunk(' ');
    Font fonttitle = new Font(Font.TIMES_ROMAN,14, Font.BOLD);
    Font fonttext = new Font(Font.TIMES_ROMAN,12 );
    Chunk title =new Chunk("Where The Mind is Without Fear",fonttitle);
    fonttitle.setColor( new Color( 0,0,255 ) );
    fonttext.setColor( new Color( 0,0,170 ) );
    String text = "\n\n" + "Where the mind is without fear and the head is held high;\n";
     text = text + "Where knowledge is free;\n" ;    
    text = text +"Where the world has not been broken up into fragments by narrow domestic walls;\n";
    text = text +"Where words come out from the depth of truth;\n";
    text = text +"Where tireless striving stretches its arms towards perfection;\n";
    text = text +"Where the clear stream of reason has not lost its way into the dreary desert sand of dead habit;\n";
    text = text +"Where the mind is led forward by thee into ever-widening thought and action;\n";
    text = text +"Into that heaven of freedom, my Father, let my country awake.\n\n"+"Rabindranath Tagore";
    
    
     Phrase phrase1 = new Phrase(title);
    Phrase phrase2 =new Phrase(text,fonttext);
    // A copy, so the red below leaves the title blue.
    fonttitle = new Font(fonttitle);
    fonttitle.setColor( new Color( 204,0,0 ) );
    fonttext.setColor( new Color( 0,0,170 ) );
    Phrase phrase3 = new Phrase(new Chunk("\n\n\n\n\n\n\n\n"+"Where Knowledge is Free - Digital Library of India!\nThis Book has been downloaded from http://www.new.dli.ernet.in/ \n Using ",fonttitle));
    Phrase phrase4 = new Phrase(new Chunk("\n"+" @ABS DLI Downloader \n http://downloader-blog.example", fonttext).setAnchor("http://downloader-blog.example/where-knowledge-is-free/")); 
    Paragraph paragraph = new Paragraph();
    paragraph.setAlignment(Element.ALIGN_CENTER);
    paragraph.add(phrase1);
    paragraph.add(phrase2);
    paragraph.add(phrase3);
    paragraph.add(phrase4);
    try {
        pdfDocument.add(paragraph);
        // The new page makes the first TIFF image start on its own page rather than under the
        // title text.
        pdfDocument.newPage();
    } catch (DocumentException ex) {
        Logger.getLogger(ConvertTiff2Pdf.class.getName()).log(Level.SEVERE, null, ex);
    }
		
		return initComplete;
		
	}//End initialize()
	
	/**
	 * Each page of a multi-page TIFF becomes one PDF page. Errors are swallowed, so a file that
	 * can't be read adds no pages and raises nothing to the caller.
	 */
	public void addTiffImage2PdfFile(String tiffImageFileName)
	{
		RandomAccessFileOrArray randomAccessFile = null;
		int numberOfPagesInTiffImage = 0;
		
		//Open the Tiff image using an random access channel file
		try
		{
			randomAccessFile = new RandomAccessFileOrArray(tiffImageFileName);
			// If opening or counting fails, the count stays 0 and the loop below does nothing.
			numberOfPagesInTiffImage = TiffImage.getNumberOfPages(randomAccessFile);
		}catch(Throwable e) 
		{
		}//End try
		
		//For each tiff image page, get the image and insert to pdf file.
		for(int i = 0; i < numberOfPagesInTiffImage; i++)
		{
			try
			{
				// TiffImage numbers pages from 1, hence i+1.
				Image tiffImage = TiffImage.getTiffImage(randomAccessFile, i+1);
				
				if(tiffImage != null)
				{
					//Scale down images larger than the page area.
					if(tiffImage.getScaledWidth() > 500 || tiffImage.getScaledHeight() > 700)
					{
						// scaleToFit keeps the aspect ratio inside a 500 by 700 point box. With
						// the 20,20 origin set below, the image stays on the page.
						tiffImage.scaleToFit(500, 700);
					}//End if(...)
					
					//Set the postion of the tiff image
					tiffImage.setAbsolutePosition(20, 20);
					
					//Insert the tiff Tmage to pdf File.
					pdfContentByte.addImage(tiffImage); 
					
					//Create a new page in pdf File.
					pdfDocument.newPage();
				}//End if(...)
			}
			catch(Throwable e)
			{
			}//End try
			
		}//end for(...)
		
		//Close the Random Access File which represents Tiff Image File
		try 
		{
			if(randomAccessFile != null) randomAccessFile.close();
		} 
		catch (IOException e) 
		{
		}
		
	}//End addTiffImage2Pdf()
	
	/**
	 * Closing writes out the PDF. Nothing added after this reaches the file.
	 */
	public void finalizeBook()
	{
		//Now, close the pdf file.
		pdfDocument.close();
	}//End finalizeBook()

}//End class ConvertTiff2Pdf
