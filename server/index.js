// Starts the store's Parse Server from config.json, files on disk under <repo>/target/parse-files.
const path = require('path');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const target = path.join(__dirname, '..', 'target');
// the adapter keeps files in <cwd>/files/<sub>: run in target/ and point <sub> at ../parse-files
process.chdir(target);
const config = Object.assign(require('./config.json'), {
	filesAdapter: new FSFilesAdapter({ filesSubDirectory: '../parse-files' }),
	logsFolder: path.join(target, 'parse-logs')
});
ParseServer.startApp(config).catch(e => {
	console.error(e);
	process.exit(1);
});
