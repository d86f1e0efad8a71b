/*
 * Screen for managing labels. It has one list of image labels and one of text codes, both read
 * from LabelCache and shown without selection controls. An image is added through pickImage and
 * LabelCache.saveImage, and a code through an InputDialog and LabelCache.saveText. Each add then
 * reloads its adapter so the new entry appears. Save errors are caught and dropped, so a failed
 * add leaves the lists unchanged and shows no message.
 */
package com.ixnelor.android.biaoqian;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixnelor.android.activity.BitmapListener;
import com.ixnelor.android.activity.SelectImageActivity;
import com.ixnelor.android.units.tools.TouchFeedbackListener;

public class BiaoqianActivity extends SelectImageActivity {
	
	private ListView iconList;
	private LabelAdapter iconAdapter;
	private ListView codeList;
	private CodeListAdapter codeAdapter;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biaoqian);
        
        ImageView backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
        backButton.setOnTouchListener(new TouchFeedbackListener(backButton));
        
        // The directories must exist before the adapters are built, because CodeListAdapter reads
        // LabelCache in its constructor.
        LabelCache.ensureDirs();
        iconList = (ListView)findViewById(R.id.labelList);
        
        iconAdapter = new LabelAdapter(BiaoqianActivity.this,false);
		iconList.setAdapter(iconAdapter);	
		

        codeList = (ListView)findViewById(R.id.codeList);
        
        // In non-selectable mode each row's radio button is hidden and takes no width.
        codeAdapter = new CodeListAdapter(BiaoqianActivity.this,false);
        codeList.setAdapter(codeAdapter);	
		
        
        View addIcon = (View)findViewById(R.id.addLabel);
        addIcon.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				 pickImage(new BitmapListener() {
						
						@Override
						public void onBitmapSelected(Bitmap bm) {
							
							try {
			    			// A null bitmap adds nothing.
			    			if(bm != null){
								LabelCache.saveImage(null,bm);
								iconAdapter.reload();
			    				}
			    			}catch(Exception e){
			    				
			    			}
						}
					});
			}
		});

        
        View addCode = (View)findViewById(R.id.addCode);
        addCode.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				InputDialog dialog = new InputDialog(BiaoqianActivity.this,""){

					@Override
					protected void onPositive() {
		    			try {
							String name = getText();
							// A new entry is saved with a null key, while EditNameDialog passes
							// the existing code to replace that code's text.
							LabelCache.saveText(null,name);
							codeAdapter.reloadCodes();
		    			}catch(Exception e){
		    				
		    			}
					}

					@Override
					protected void onNegative() {
						
					}
					
				};
				dialog.show();
			}
		});
    }
    

    
}
