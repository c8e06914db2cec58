/*
 * Runs one pass of the preview generator's private queue over every design, option and design
 * instance in the library, then checks the outcome. Before the pass, a small image is written at
 * the first design's preview path. Afterwards the test checks that this image was left as it was.
 * It also checks that every recorded preview path is a valid image whose file name appears in the
 * saved library.xml, and that at least four previews were recorded.
 */
package dressing.ui.palette;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import dressing.config.WorkspaceConfiguration;
import dressing.config.persistence.ResourceManagers;
import dressing.ui.util.ImageLoaderCache;
import param.DesignInstance;
import param.MechanicDesign;
import param.Option;
import param.util.ParamResourceImpl;
import supercad.GdxTestSupport;
import supercad.TestWorkspace;

/** One batch of the preview queue, as the timer runs it. */
class DesignPreviewGeneratorTest {
	@Test
	void batchRendersMissingPreviewsKeepsValidOnesAndRecordsThem() throws Exception {
		// The scheduling lambda does nothing with its task; the queue is consumed here by the
		// reflective call below instead.
		TestWorkspace.services((task, delay, period) -> {});
		ParamResourceImpl library = (ParamResourceImpl) ResourceManagers.getIntance().getLibraryResource();
		DesignPreviewGenerator generator = DesignPreviewGenerator.getInstance();
		MechanicDesign kept = null;
		File keptFile = null;
		for (EObject item : library.getContents())
			if (item instanceof MechanicDesign design && kept == null) {
				kept = design;
				keptFile = new File(WorkspaceConfiguration.getDefaultConfDir() + "/elements_Icons/"
						+ design.getName().strip().replaceAll(" ", "_") + "_" + library.getID(design) + "_preview.png");
				// A 3x3 image is written where this design's preview is expected; its width,
				// checked at the end, shows it was not rendered again.
				ImageIO.write(new BufferedImage(3, 3, BufferedImage.TYPE_INT_RGB), "png", keptFile);
			}
		library.getAllContents().forEachRemaining(item -> {
			if (item instanceof MechanicDesign || item instanceof Option || item instanceof DesignInstance)
				generator.addItemToUpdate(item);
		});
		Method consume = DesignPreviewGenerator.class.getDeclaredMethod("consumeUpdateQueue");
		consume.setAccessible(true);
		// The batch runs on the GL thread, then the display's pending events are drained there so
		// the work they carry finishes before the checks.
		GdxTestSupport.onGl(() -> consume.invoke(generator));
		GdxTestSupport.onGl(() -> {
			while (Display.getDefault().readAndDispatch()) {
			}
		});

		assertEquals(3, ImageIO.read(keptFile).getWidth());
		String saved = Files.readString(Path.of(WorkspaceConfiguration.getDefaultConfDir(), "library.xml"));
		int previews = 0;
		for (EObject item : (Iterable<EObject>) library::getAllContents) {
			String path = item instanceof MechanicDesign d ? d.getPreviewImagePath()
					: item instanceof Option o ? o.getPreviewImagePath() : item instanceof DesignInstance i ? i.getPerviewPath() : null;
			if (path != null) {
				assertTrue(ImageLoaderCache.isValidImagePath(path), path);
				assertTrue(saved.contains(new File(path).getName()), path);
				previews++;
			}
		}
		assertTrue(previews >= 4, "designs, option and instance previews: " + previews);
		assertEquals(keptFile.getPath(), kept.getPreviewImagePath());
	}
}
