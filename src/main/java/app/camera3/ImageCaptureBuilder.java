/*
 * Prepares the option set for an image-capture use case. The no-argument constructor starts from
 * new MutableOptions. The options constructor checks the target class and then stamps the use-case
 * type, target class and, if missing, a target name. getUseCaseConfig wraps the result from
 * ConfigUtilities.copyOf in an ImmutableConfig.
 */
package app.camera3;

import app.tasks.ConfigUtilities;
import app.tasks.ConfigProvider;
import app.tasks.ConfigProperties;
import app.tasks.UseCaseType;
import app.tasks.ImmutableConfig;
import app.tasks.ReadableConfig;
import app.tasks.MutableOptions;
import app.usecase.TargetConfig;

import android.view.accessibility.AccessibilityNodeProvider;

import java.util.UUID;

public final class ImageCaptureBuilder implements ConfigProvider {
  public final Object config;

  public ImageCaptureBuilder(AccessibilityNodeProvider config) {
    this.config = config;
  }

  public ImageCaptureBuilder() {
    this(MutableOptions.create());
  }

  public ImageCaptureBuilder(MutableOptions config) {
    this.config = config;

    var target = (Class) config.retrieve(TargetConfig.TARGET_CLASS, null);
    // A null target class means none was preset, so only a different class is rejected.
    if (target != null && !target.equals(CameraTarget.class)) {
      throw new IllegalArgumentException("Invalid target class configuration for " + this + ": " + target);
    } else {
      config.store(ConfigProperties.USE_CASE_TYPE, UseCaseType.IMAGE_CAPTURE);
      config.store(TargetConfig.TARGET_CLASS, CameraTarget.class);
      // A name supplied beforehand is kept. Otherwise it becomes CameraTarget's canonical name,
      // "-" and a random UUID, so each builder gets its own name.
      if (config.retrieve(TargetConfig.TARGET_NAME, null) == null) {
        config.store(TargetConfig.TARGET_NAME, CameraTarget.class.getCanonicalName() + "-" + UUID.randomUUID());
      }
    }
  }

  @Override
  public ReadableConfig getConfig() {
    return (MutableOptions) this.config;
  }

  @Override
  public ConfigProperties getUseCaseConfig() {
    return new ImmutableConfig(ConfigUtilities.copyOf((MutableOptions) this.config));
  }
}
