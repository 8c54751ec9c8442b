cordova.define('cordova/plugin_list', function(require, exports, module) {
  // The app's one plugin, GeneralPlugin, is native only: pages call it through cordova.exec.
  module.exports = [];
  module.exports.metadata = {};
});
