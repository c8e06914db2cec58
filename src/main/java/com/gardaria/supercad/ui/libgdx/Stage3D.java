/*
 * Builds a scene2d overlay on a given Stage: a right-side column of four tool buttons and a bottom
 * label for messages. The buttons share a group that allows one checked at a time, and checking
 * select, move or draw publishes MODE_CHANGED with the matching ControllerMode through
 * EventDriver. MSG events put their text in the label, and CAMERA_MODE_CHANGED events re-check the
 * select button when the camera is perspective. createComponent must run before events arrive,
 * since handle uses the widgets it creates.
 */
package com.gardaria.supercad.ui.libgdx;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.gardaria.supercad.types.ControllerMode;

import dressing.events.Event;
import dressing.events.EventDriver;
import dressing.events.EventHandler;

import melrorio.scenes.SceneEvent;
import melrorio.ui.InMemorySkinService;

public class Stage3D implements EventHandler{

	private Stage stage;
	
	//UI COMPONENTS
	private Table sideMenuContainer, bottomMenuContainer;
	private Label mousePositionLbl;
	private ImageButton selectBtn, moveBtn, measureBtn, drawBtn;
	
	public Stage3D(Stage stage) {
		this.stage = stage;
		// Subscribes by topic name; handle turns the topic back into a SceneEvent with valueOf.
		subscribe(SceneEvent.MSG.name(), SceneEvent.CAMERA_MODE_CHANGED.name());
	}
	
	
	public void createComponent() {
		
 		// Sizes are read once here, so the menus keep these positions if the stage is resized
 		// later.
 		float width = stage.getWidth();
 		float height = stage.getHeight();
		
 		/*SIDE MENU COMPONENT*/
 		sideMenuContainer = new Table();
 		// 100 wide, half the stage height, against the right edge and centered vertically: a 1200
 		// by 800 stage gives 100 by 400 at (1100, 200).
 		sideMenuContainer.setSize(100, height / 2);
 		sideMenuContainer.setPosition(width - 100, height / 4);
 		
 		Skin skin = InMemorySkinService.getInstance().getSkin();
 		
 		selectBtn = new ImageButton(skin, "select");
 		selectBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The checked state is tested because a change event also fires when the group
				// unchecks this button.
				if (selectBtn.isChecked()) {
					EventDriver.getDriver().deliverEvent(SceneEvent.MODE_CHANGED, ControllerMode.SELECTION);
				}
			}
		});
 		
 		moveBtn = new ImageButton(skin, "move");
 		moveBtn.addListener(new ChangeListener() {
 			
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if(moveBtn.isChecked()) {
					EventDriver.getDriver().deliverEvent(SceneEvent.MODE_CHANGED, ControllerMode.MOVING);		
				}
			}
		});
 		
 		measureBtn = new ImageButton(skin, "measure");
 		drawBtn = new ImageButton(skin, "draw");
 		drawBtn.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if(drawBtn.isChecked()) {
					EventDriver.getDriver().deliverEvent(SceneEvent.MODE_CHANGED, ControllerMode.DRAWING);		
				}
			}
		});
 		// With at most one checked, checking a tool unchecks the previous one, so one mode event
 		// goes out per switch.
 		ButtonGroup<ImageButton> toolGrp = new ButtonGroup<ImageButton>(new ImageButton[] {selectBtn, moveBtn, measureBtn, drawBtn});
 		toolGrp.setMaxCheckCount(1);
 		toolGrp.setChecked("select");
 		
 		// Each later cell is 32 by 32 with 1 unit of padding, one button per row.
 		sideMenuContainer.defaults().size(32f).pad(1f).center();
 		sideMenuContainer.row();
 		sideMenuContainer.add(selectBtn);
 		sideMenuContainer.row();
 		sideMenuContainer.add(moveBtn);
 		sideMenuContainer.row();
 		sideMenuContainer.add(measureBtn);
 		sideMenuContainer.row();
 		sideMenuContainer.add(drawBtn);

 		/*BOTTOM MENU COMPONENT*/
 		bottomMenuContainer = new Table();
 		// Half the stage width, centered at the bottom: a width of 1200 gives 600 wide at x = 300.
 		bottomMenuContainer.setSize(width / 2, 100);
 		bottomMenuContainer.setPosition(width / 4, 0);
		
 		bottomMenuContainer.defaults().size(32f).pad(1f).center();
 		mousePositionLbl = new Label("", skin);
 		// width(200) overrides the 32 default for this cell so longer text fits.
 		bottomMenuContainer.add(mousePositionLbl).width(200);
 		
 		stage.addActor(sideMenuContainer);
 		stage.addActor(bottomMenuContainer);
	}
	
	
	public void displayMSG(String msg) {
		mousePositionLbl.setText(msg);
	}


	@Override
	public void handle(Event e) {
		// valueOf throws IllegalArgumentException for a topic that is not a SceneEvent name; only
		// the two subscribed topics are expected here.
		SceneEvent event = SceneEvent.valueOf(e.getTopic());
		if(event == SceneEvent.MSG) {
			// The cast assumes MSG data is a String.
			displayMSG((String)e.getData());
		}else if(event == SceneEvent.CAMERA_MODE_CHANGED) {
			Camera camera = (Camera)e.getData();
			if(camera instanceof PerspectiveCamera) {
				// Checking select fires its ChangeListener, which sends MODE_CHANGED with
				// SELECTION, so a switch to a perspective camera also resets the tool mode.
				selectBtn.setChecked(true);
			}
		}
	}
}
